/*
 * Shows real-time solar monitoring as three swipeable tabs for the panel, battery and load. A
 * caller starts it through launch with a tab index, which travels as an intent extra. initView
 * reads the index back and hands it to initFragment. initFragment builds the fragments, binds them
 * with their titles to the tab strip and pager, then selects that index.
 */
package com.dradavio.kdy.ui.monitoring

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dradavio.kdy.R
import com.dradavio.kdy.common.base.BaseActivity
import com.dradavio.kdy.ui.solarplate.SolarBatteryFragment
import com.dradavio.kdy.ui.solarplate.SolarLoadFragment
import com.dradavio.kdy.ui.solarplate.SolarPlateFragment
import com.flyco.tablayout.SlidingTabLayout
import com.alvirex.xrynty.common.utils.clicks

class MonitoringActivity : BaseActivity() {

    companion object {
        var POSITION = "position"

        /**
         * The position indexes the tab order built in initFragment: 0 panel, 1 battery, 2 load.
         */
        fun launch(context: Context, position: Int) {
            val intent = Intent(context, MonitoringActivity::class.java)
            intent.putExtra(POSITION, position)
            context.startActivity(intent)
        }
    }

    var position = 0

    /**
     * Lazy, so the strings are read only at first use inside initFragment, once the activity has
     * its resources. The order must match the fragment list, or titles land on the wrong pages.
     */
    private val mTitles by lazy{
        arrayOf(resources.getString(R.string.st_solar_plate), resources.getString(R.string.st_solar_battery), resources.getString(R.string.st_solar_load))
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_main_title).setText(R.string.st_real_time_monitoring)
        // A missing extra falls back to 0, the panel tab.
        position = intent.getIntExtra(POSITION, 0)

        initFragment(position)
    }

    override fun setOnClick() {
        super.setOnClick()
        findViewById<RelativeLayout>(R.id.back).clicks {
            killSelf()
        }
    }

    private fun initFragment(position: Int) {
        val mFragments = ArrayList<Fragment>()
        val solarPlateFragment = SolarPlateFragment()
        val solarBatteryFragment = SolarBatteryFragment()
        val solarLoadFragment = SolarLoadFragment()
        mFragments.add(solarPlateFragment)
        mFragments.add(solarBatteryFragment)
        mFragments.add(solarLoadFragment)

        findViewById<SlidingTabLayout>(R.id.stl_monitoring).setViewPager(findViewById<ViewPager>(R.id.viewpager), mTitles, this, mFragments)
        // Set after setViewPager, so the pager already has its pages when the index is applied.
        findViewById<ViewPager>(R.id.viewpager).currentItem = position
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_monitoring
    }
}
