/*
 * Runs start-up to the main screen and prints what it shows, asserting nothing, so only an
 * exception can fail the run. Robolectric's main looper moves only when idled, so each value is
 * read after idleFor or idleUntil has run the work that sets it.
 */
package com.dradavio.kdy

import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.dradavio.kdy.common.ConstantValue
import com.dradavio.kdy.common.utils.SharePreferenceUtil
import com.flyco.tablayout.CommonTabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app with Robolectric as its host, as the README's start command does (not a test:
 * Surefire's name patterns leave it out). App comes from the manifest, then its launcher activity,
 * and past the splash the main screen is printed. Given -Dssid=<network>, Robolectric's Wi-Fi reports
 * that network as connected, so that the app opens its module link (see module.host and
 * module.port), and the screen is printed once the link is up.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTestBase() {

    @Test
    fun start() {
        val splash = launch()
        // Runs the main-looper tasks due within one simulated second before the next started
        // activity is taken from the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val main = startNext(splash) as MainActivity
        System.getProperty("ssid")?.let { ssid ->
            wifiState(ssid, NetworkInfo.State.CONNECTED)
            // Waits only until isOnLine is set, whatever its value; the status line is awaited
            // next.
            idleUntil { main.isOnLine != null }
            // The module answers the link with its status line.
            idleUntil { SharePreferenceUtil.getInstance(main).readStringFromSharePreference(ConstantValue.SYSTEM_VOLTAGE) != null }
            println("module link: ${main.isOnLine}")
        }
        printScreen(main)
    }

    private fun printScreen(main: MainActivity) {
        val pager = main.findViewById<ViewPager>(R.id.main_viewpager)
        val tabs = main.findViewById<CommonTabLayout>(R.id.main_tablayout)
        // Indexes the fragment list by the pager's page, which assumes that list holds exactly the
        // pages, in page order.
        val page: View = main.supportFragmentManager.fragments[pager.currentItem].requireView()
        println("== ${main.javaClass.simpleName} ==")
        texts(page).filter { it.isNotBlank() }.forEach { println("  $it") }
        // The current tab gets a star: three tabs with the second chosen print as "tabs: A | *B |
        // C".
        println("  tabs: " + (0 until tabs.tabCount).joinToString(" | ") {
            (if (it == tabs.currentTab) "*" else "") + tabs.getTitleView(it).text
        })
    }
}
