/*
 * Shows load current and cumulative discharge read from shared preferences. The view refreshes
 * once when it is built and again whenever a MessageEvent arrives on the main thread. getSP fills
 * both fields and setData appends units and writes them to the view, so the two must run in that
 * order.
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

class SolarLoadFragment : BaseFragment() {

    var load_current: String? = null
    var cumulative_discharge: String? = null
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MessageEvent?) {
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
        load_current = SharePreferenceUtil.getInstance(mContext).readStringFromSharePreference("load_current")
        cumulative_discharge = SharePreferenceUtil.getInstance(mContext).readStringFromSharePreference("cumulative_discharge")

    }
    private fun setData(){
        // Units are appended to the raw stored text, so "1.5" becomes "1.5A". A null read would
        // show as "nullA" through Kotlin's nullable string concatenation.
        requireView().findViewById<TextView>(R.id.tv_load_current).setText(load_current + "A")

        requireView().findViewById<TextView>(R.id.tv_cumulative_discharge).setText(cumulative_discharge + "ah")
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_solar_load
    }

    override fun initBuild(): Int {
        return 1
    }
}
