/*
 * Tests the module link end to end over a loopback ModulePeer. Status lines reach the screens and
 * are stored. A dropped or refused link sets isOnLine to "disconnected" and sends MainActivity
 * back to its first tab. The test page echoes lines, sends a command and clears.
 */
package com.dradavio.kdy

import android.content.Intent
import android.widget.TextView
import com.dradavio.kdy.common.ConstantValue
import com.dradavio.kdy.common.event.MainEvent
import com.dradavio.kdy.common.utils.SharePreferenceUtil
import com.dradavio.kdy.ui.monitoring.MonitoringActivity
import com.dradavio.kdy.ui.test.TestActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager

@RunWith(RobolectricTestRunner::class)
class ModuleLinkTest : AppTestBase() {

    /**
     * A complete status line; the assertions below show 12.8 as the battery voltage, 12V as the
     * system voltage and 25 as the battery temperature.
     */
    private val status = "DMD_DAT_12V_B1_24_14.4_12.6_10.8_S1_L1_12.8_80_3.2_1.5_15.0_20.0_25"

    private fun stored(key: String) = SharePreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).readStringFromSharePreference(key)

    @Test
    fun statusLinesReachTheScreensAndALostLinkReturnsToTheFirstTab() {
        ModulePeer().use { peer ->
            val main = linkedMain()
            assertEquals("connected", main.isOnLine)
            // Moves the pager away from tab 0 so that the return after the lost link can be seen.
            EventBus.getDefault().post(MainEvent(2))

            val monitoring = start(MonitoringActivity::class.java, Intent().putExtra(MonitoringActivity.POSITION, 1))
            peer.sendLine(status)
            val voltage = monitoring.findViewById<TextView>(R.id.tv_battery_voltage)
            // sendLine returns at once, so this polls the view until the line has been parsed.
            idleUntil { voltage.text == "12.8V" }
            assertEquals("12.8V", voltage.text.toString())
            assertEquals("12V", stored(ConstantValue.SYSTEM_VOLTAGE))
            assertEquals("25", stored(ConstantValue.BATTERY_TEMPERATURE))

            peer.close()
            // The drop is noticed asynchronously, hence the wait.
            idleUntil { main.isOnLine == "disconnected" }
            assertEquals("disconnected", main.isOnLine)
            assertEquals(0, main.findViewById<ViewPager>(R.id.main_viewpager).currentItem)
        }
    }

    @Test
    fun aRefusedConnectionReportsDisconnected() {
        // Nothing listens there, so connecting fails and linkedMain returns once isOnLine is
        // "disconnected".
        pointAtClosedPort()
        val main = linkedMain()
        assertEquals("disconnected", main.isOnLine)
    }

    @Test
    fun testPageShowsEachLineSendsAndClears() {
        ModulePeer().use { peer ->
            linkedMain()
            val test = start(TestActivity::class.java)
            val text = test.findViewById<TextView>(R.id.text)
            // A line that is not a complete status line is shown but stores nothing.
            frame(peer, "DMD_DAT_12V_B1_24")
            assertEquals("DMD_DAT_12V_B1_24", text.text.toString())
            assertNull(stored(ConstantValue.SYSTEM_VOLTAGE))

            peer.sendLine(status)
            idleUntil { text.text.toString() == status }
            assertEquals(status, text.text.toString())

            tap(test.findViewById(R.id.tv_send))
            // The send button writes a fixed probe command.
            assertEquals("hc-25", peer.nextCommand())

            tap(test.findViewById(R.id.tv_clean))
            assertEquals("", text.text.toString())
        }
    }
}
