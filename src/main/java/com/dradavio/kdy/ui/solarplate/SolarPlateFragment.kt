/*
 * Shows charging current and cumulative charge for the solar panel, using the same
 * read-then-display cycle as the other monitoring tabs. getSP loads two stored strings into
 * fields, and setData appends units and sets the texts. This runs once on view creation and again
 * for each delivered MessageEvent.
 */
package com.dradavio.kdy.ui.solarplate

import android.view.View
import android.widget.TextView
import com.dradavio.kdy.R
import com.dradavio.kdy.common.base.BaseFragment
import com.dradavio.kdy.common.event.MessageEvent
import com.dradavio.kdy.common.utils.LogUtil
import com.dradavio.kdy.common.utils.SharePreferenceUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SolarPlateFragment : BaseFragment() {

    var current_current: String? = null
    var cumulative_charge: String? = null
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MessageEvent?) {
        // Only the event's message is logged; the values shown come from preferences, not from the
        // event.
        LogUtil.e("MessageEvent", "MessageEvent" + event?.msg)

        getSP()
        setData()
    }

    override fun initView(view: View) {
        super.initView(view)

        getSP()
        setData()
    }

    private fun getSP(){
        current_current = SharePreferenceUtil.getInstance(mContext).readStringFromSharePreference("current_current")
        cumulative_charge = SharePreferenceUtil.getInstance(mContext).readStringFromSharePreference("cumulative_charge")

    }
    private fun setData(){
        requireView().findViewById<TextView>(R.id.tv_charging_current).setText(current_current + "A")

        // "ah" is appended as is, so a stored "20" reads "20ah" and a null read would appear as
        // "nullah".
        requireView().findViewById<TextView>(R.id.tv_cumulative_charge).setText(cumulative_charge + "ah")
    }
    override fun getLayoutResID(): Int {
        return R.layout.fragment_solar_plate
    }

    override fun initBuild(): Int {
        return 1
    }
}
