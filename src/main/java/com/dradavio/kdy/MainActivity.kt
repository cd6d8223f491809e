/*
 * Hosts three pages (Wifi, Monitoring and MineFragment under the Other title) in a ViewPager
 * driven by a CommonTabLayout. initView builds the fragments, pairs each with a tab from the
 * parallel title and icon arrays, and installs the adapter. A tap switches pages only when
 * isOnLine equals "connected"; otherwise both views snap back to page 0 and the user is asked to
 * connect. A MainEvent can switch tabs without that check. Two back presses within two seconds
 * exit and shut down the shared socket.
 */
package com.dradavio.kdy

import androidx.fragment.app.Fragment
import com.dradavio.kdy.common.base.BaseActivity
import com.dradavio.kdy.common.event.MainEvent
import com.dradavio.kdy.common.utils.ConnectSocketUtlis
import com.dradavio.kdy.common.utils.LogUtil
import com.dradavio.kdy.common.utils.ToastUtil
import com.dradavio.kdy.ui.mine.MineFragment
import com.dradavio.kdy.ui.monitoring.MonitoringFragment
import com.dradavio.kdy.ui.wifi.WifiFragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

class MainActivity : BaseActivity() {

    /**
     * Time of the last back press that only showed the exit hint; 0 means none yet, so the first
     * press always shows the hint.
     */
    private var firstPressedTime = 0L

    private val main_tablayout by lazy { findViewById<CommonTabLayout>(R.id.main_tablayout) }
    private val main_viewpager by lazy { findViewById<ViewPager>(R.id.main_viewpager) }

    var mComnonPagerAdapter: ComnonPagerAdapter? = null
    private val mTabEntities = ArrayList<CustomTabEntity>()
    private val mTitles: Array<String> by lazy {
        arrayOf(
            this.resources.getString(R.string.st_Wifi),
            this.resources.getString(R.string.st_Monitoring),
            this.resources.getString(R.string.st_Other)
        )
    }
    /**
     * Both icon arrays must be at least as long as mTitles, since initFragment indexes them with
     * mTitles' indices.
     */
    private val mIconUnselectIds = intArrayOf(R.drawable.icon_wifi_unselect,
        R.drawable.icon_monitoring_unselect,
        R.drawable.icon_mine_unselect)
    private val mIconSelectIds = intArrayOf(R.drawable.icon_wifi_select,
        R.drawable.icon_monitoring_select,
        R.drawable.icon_mine_select)


    override fun initView() {
        super.initView()
        initFragment()

    }

    private fun initFragment() {
        val list = ArrayList<Fragment>()
        val mWifiFragment = WifiFragment()
        val mMonitoringFragment = MonitoringFragment()
        val mMineFragment = MineFragment()
        list.add(mWifiFragment)
        list.add(mMonitoringFragment)
        list.add(mMineFragment)

        // Tab i pairs title i with selected icon i and unselected icon i; this order must match
        // the fragment list so that a tab position equals a page index.
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]))
        }
        main_tablayout.setTabData(mTabEntities)


        mComnonPagerAdapter = ComnonPagerAdapter(supportFragmentManager, list)
        main_viewpager.adapter = mComnonPagerAdapter
        // Keeps every page attached off screen (limit = list.size = 3), so tab switches reuse the
        // existing fragments.
        main_viewpager.setOffscreenPageLimit(list.size)

        main_tablayout.currentTab = 0
        main_viewpager.setCurrentItem(0, false)
        // Connection guard: a null or any value other than "connected" forces both the pager and
        // the tab back to 0. For example, tapping Monitoring (1) while disconnected leaves the
        // Wifi page showing with the connect prompt.
        main_tablayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (isOnLine != null) {
                    if (isOnLine == "connected") {
                        main_viewpager.setCurrentItem(position, false)
                        main_tablayout.currentTab = position
                    } else {
                        // Deal with the page that is not connected
                        main_viewpager.setCurrentItem(0, false)
                        main_tablayout.currentTab = 0
                        ToastUtil.showMsg(resources.getString(R.string.st_connect_the_module))

                    }
                } else {
                    // Deal with the page that is not connected
                    main_viewpager.setCurrentItem(0, false)
                    main_tablayout.currentTab = 0
                    ToastUtil.showMsg(resources.getString(R.string.st_connect_the_module))
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    override fun initBuild(): Int {
        return 1
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_main
    }

    override fun onBackPressed() {
        // Exits only when this press comes under 2000 ms after the hinted one: hint at t, then a
        // press at t+1500 exits, while a press at t+2500 shows the hint again and restarts the
        // window.
        if (System.currentTimeMillis() - firstPressedTime < 2000) {
            super.onBackPressed()
            LogUtil.e("MainEvent", "onBackPressed")
            // After the base back handling, the shared socket is shut down and its static
            // reference set to null.
            if (ConnectSocketUtlis.mConnectSocket != null) {
                ConnectSocketUtlis.mConnectSocket!!.showdown()
                ConnectSocketUtlis.mConnectSocket = null

            }
        } else {
            ToastUtil.showMsg(resources.getString(R.string.st_Press_again_to_exit))
            firstPressedTime = System.currentTimeMillis()
        }
    }

    //     main事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MainEvent?) {
        LogUtil.e("MainEvent", "ssid" + event?.currenttab)
        main_tablayout.currentTab = event!!.currenttab
        main_viewpager.setCurrentItem(event.currenttab, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.e("MainEvent", "onDestroy")

    }
}
