/*
 * Checks the main screen's navigation. The splash hands over to MainActivity with three titled
 * tabs, and tab changes are allowed only while isOnLine is "connected" and follow MainEvent posts.
 * Back exits only on a quick second press, and clicks set with clicks drop a repeat on the same
 * view.
 */
package com.dradavio.kdy

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.alvirex.xrynty.common.utils.ViewClickDelay
import com.alvirex.xrynty.common.utils.clicks
import com.dradavio.kdy.common.event.MainEvent
import com.flyco.tablayout.CommonTabLayout
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainNavigationTest : AppTestBase() {

    private fun tabs(main: MainActivity) = main.findViewById<CommonTabLayout>(R.id.main_tablayout)

    private fun pager(main: MainActivity) = main.findViewById<ViewPager>(R.id.main_viewpager)

    /**
     * The tab layout's first child holds one view per tab, so clicking the child at position
     * imitates touching that tab.
     */
    private fun chooseTab(main: MainActivity, position: Int) {
        ((tabs(main).getChildAt(0) as ViewGroup).getChildAt(position)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launcherOpensMainWithThreeTabsAfterTheSplash() {
        val splash = launch()
        // Nothing is started at once; the main screen follows only after the splash delay, run
        // here as a second of looper time.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(splash.isFinishing)
        val main = startNext(splash) as MainActivity
        assertEquals(3, tabs(main).tabCount)
        assertEquals(listOf("Wi-Fi", "Monitoring", "Other"), (0..2).map { tabs(main).getTitleView(it).text.toString() })
    }

    @Test
    fun tabsSwitchOnlyWhileConnectedAndFollowMainEvent() {
        val main = start(MainActivity::class.java)
        // With no link yet, isOnLine is null, so the choice is refused and a toast asks for the
        // module.
        chooseTab(main, 1)
        assertEquals(0, pager(main).currentItem)
        assertEquals(0, tabs(main).currentTab)
        assertEquals(main.getString(R.string.st_connect_the_module), ShadowToast.getTextOfLatestToast())

        // "disconnected" is refused just as null is; only "connected" lets the pager move.
        main.isOnLine = "disconnected"
        chooseTab(main, 2)
        assertEquals(0, pager(main).currentItem)

        main.isOnLine = "connected"
        chooseTab(main, 2)
        assertEquals(2, pager(main).currentItem)
        assertEquals(2, tabs(main).currentTab)

        EventBus.getDefault().post(MainEvent(1))
        // Checked right after posting with no idling, so the subscriber switches pages during
        // post.
        assertEquals(1, pager(main).currentItem)
        assertEquals(1, tabs(main).currentTab)
    }

    @Test
    fun backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        val main = start(MainActivity::class.java)
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.isFinishing)
        assertEquals(main.getString(R.string.st_Press_again_to_exit), ShadowToast.getTextOfLatestToast())
        // Sleeps past the two-second window in real time, so the next press starts a new pair.
        Thread.sleep(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun secondTapOnTheSameViewWithinSpaceTimeIsDropped() {
        val context = RuntimeEnvironment.getApplication()
        var first = 0
        var second = 0
        val a = View(context).apply { clicks { first++ } }
        val b = View(context).apply { clicks { second++ } }
        a.performClick()
        a.performClick()
        assertEquals(1, first)
        // A different view is not blocked by a's recent tap.
        b.performClick()
        assertEquals(1, second)
        // Rewinding lastClickTime by SPACE_TIME + 1 ages the last tap past the window, so b's
        // repeat gets through.
        ViewClickDelay.lastClickTime -= ViewClickDelay.SPACE_TIME + 1
        b.performClick()
        assertEquals(2, second)
    }
}
