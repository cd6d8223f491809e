/*
 * Tests the Mine tab. The language menu restarts MainActivity with new tab titles only when the
 * language actually changes. The module name, module password, clear-history and factory-reset
 * rows check their input and send DMD_ commands to a ModulePeer. Input goes through AlertDialogs
 * found by ShadowDialog, and commands are read in order with nextCommand.
 */
package com.dradavio.kdy

import android.content.DialogInterface
import android.content.Intent
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dradavio.kdy.ui.mine.MineFragment
import com.flyco.tablayout.CommonTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTest : AppTestBase() {

    /**
     * single throws unless exactly one MineFragment is attached, and requireView needs its view to
     * be created.
     */
    private fun mine(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()

    /**
     * Searches depth first and returns the first EditText found, or null.
     */
    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }

    /** Opens the input dialog of row, types input and presses OK. */
    private fun input(main: MainActivity, row: Int, input: String) {
        tap(mine(main).findViewById(row))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editText(dialog.window!!.decorView)!!.setText(input)
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
    }

    private fun chooseLanguage(main: MainActivity, index: Int): Intent? {
        // Drains intents already queued, so the value returned reflects only this choice.
        while (shadowOf(main).nextStartedActivity != null) continue
        tap(mine(main).findViewById(R.id.rl_language_switching))
        chooseMenuItem(index)
        // Null when the choice started nothing.
        return shadowOf(main).nextStartedActivity
    }

    private fun tabTitles(main: MainActivity): List<String> {
        val tabs = main.findViewById<CommonTabLayout>(R.id.main_tablayout)
        return (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() }
    }

    @Test
    fun languageSwitchesBothWaysAndRestartsOnlyOnAChange() {
        val english = start(MainActivity::class.java)
        val chineseStart = chooseLanguage(english, 0)!!
        // The restart clears the task, so the old screen does not stay behind the one in the new
        // language.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, chineseStart.flags)
        val chinese = start(MainActivity::class.java, chineseStart)
        assertEquals(listOf("WiFi", "监控", "其他"), tabTitles(chinese))
        assertEquals("简体中文", mine(chinese).findViewById<TextView>(R.id.tv_language_switching).text.toString())
        // Index 0 is Chinese; picking the language already in use starts nothing.
        assertNull(chooseLanguage(chinese, 0))

        val back = start(MainActivity::class.java, chooseLanguage(chinese, 1)!!)
        assertEquals(listOf("Wi-Fi", "Monitoring", "Other"), tabTitles(back))
        assertNull(chooseLanguage(back, 1))
    }

    @Test
    fun moduleNameAndPasswordAreCheckedThenSent() {
        ModulePeer().use { peer ->
            wifiState("KDY-1", NetworkInfo.State.CONNECTED)
            // The Wi-Fi state is set first so the app knows the current network name, which the
            // rename dialog shows as its hint.
            val main = linkedMain()
            tap(mine(main).findViewById(R.id.rl_change_wifi_name))
            assertEquals("KDY-1", editText((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView)!!.hint)

            // A blank name is rejected with a tip, and nothing is sent.
            input(main, R.id.rl_change_wifi_name, " ")
            assertEquals(main.getString(R.string.st_Please_enter_the_WiFi_name), tip())
            input(main, R.id.rl_change_wifi_name, "Lab")
            // The typed name is sent after a KDY- prefix.
            assertEquals("DMD_NAM_KDY-Lab", peer.nextCommand())
            // A rename is followed by MainActivity being started again.
            assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

            // Four characters are rejected and eight accepted; the password is sent as typed.
            input(main, R.id.rl_change_wifi_password, "1234")
            assertEquals(main.getString(R.string.st_Please_enter_password), tip())
            input(main, R.id.rl_change_wifi_password, "12345678")
            assertEquals("DMD_PAS_12345678", peer.nextCommand())
            assertEquals(main.getString(R.string.st_Sent_successfully), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun clearHistoryAndFactoryResetAreSent() {
        ModulePeer().use { peer ->
            val main = linkedMain()
            tap(mine(main).findViewById(R.id.rl_clear_history))
            // Each command arrives on its own line, in the order tapped.
            assertEquals("DMD_CLE", peer.nextCommand())
            assertEquals(main.getString(R.string.st_Sent_successfully), ShadowToast.getTextOfLatestToast())
            tap(mine(main).findViewById(R.id.rl_restore_factory_settings))
            assertEquals("DMD_RST", peer.nextCommand())
        }
    }
}
