/*
 * Shows battery voltage, battery type and the charge and discharge on/off states, all read from
 * shared preferences. getSP copies five stored strings into fields and setData writes them to the
 * fragment's view, so getSP must run first. Both run once when the view is built and again for
 * each MessageEvent delivered on the main thread. The event's message is only logged.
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

class SolarBatteryFragment : BaseFragment() {

    /**
     * These fields hold raw stored codes; setData maps the type, state and switch codes to
     * localized labels.
     */
    var solar_state: String? = null
    var battery_level: String? = null
    var load_switch: String? = null
    var battery_type: String? = null
    var battery_voltage: String? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MessageEvent?) {
        LogUtil.e("MessageEvent", "MessageEvent" + event?.msg)

        // The event supplies no values here; the display is refreshed from whatever is stored at
        // this moment.
        getSP()
        setData()
    }

    override fun initView(view: View) {
        super.initView(view)

        getSP()
        setData()
    }

    /**
     * All five keys are read before any text is set, so setData works on one snapshot of the
     * fields.
     */
    private fun getSP(){
        solar_state = SharePreferenceUtil.getInstance(mContext).readStringFromSharePreference("solar_state")
        battery_level = SharePreferenceUtil.getInstance(mContext).readStringFromSharePreference("battery_level")
        load_switch = SharePreferenceUtil.getInstance(mContext).readStringFromSharePreference("load_switch")
        battery_type = SharePreferenceUtil.getInstance(mContext).readStringFromSharePreference("battery_type")
        battery_voltage = SharePreferenceUtil.getInstance(mContext).readStringFromSharePreference("battery_voltage")
    }
    private fun setData(){
        // Kotlin's nullable plus turns null into the text "null". A stored "12.6" shows "12.6V",
        // while a null read would show "nullV".
        requireView().findViewById<TextView>(R.id.tv_battery_voltage).setText(battery_voltage + "V")

        // B1, B2 and B3 select the lead-acid, ternary lithium and lithium iron phosphate labels.
        // Any other value, including null, matches no branch and leaves the previous text in
        // place.
        when(battery_type)
        {
            "B1"->{
                requireView().findViewById<TextView>(R.id.tv_battery_type).setText(resources.getString(R.string.st_Lead_acid_battery))
            }
            "B2"->{
                requireView().findViewById<TextView>(R.id.tv_battery_type).setText(resources.getString(R.string.st_Ternary_lithium_battery))
            }
            "B3"->{
                requireView().findViewById<TextView>(R.id.tv_battery_type).setText(resources.getString(R.string.st_Lithium_iron_phosphate_Battery))
            }
        }
        // For the charging state, S0 shows the closed label and S1 the open label. Other values
        // leave the text unchanged.
        when(solar_state)
        {
            "S0"->{
                requireView().findViewById<TextView>(R.id.tv_charging_state).setText(resources.getString(R.string.st_close))
            }
            "S1"->{
                requireView().findViewById<TextView>(R.id.tv_charging_state).setText(resources.getString(R.string.st_open))
            }
        }
        // Same pattern for the discharge state, with L0 and L1.
        when(load_switch)
        {
            "L0"->{
                requireView().findViewById<TextView>(R.id.tv_discharge_state).setText(resources.getString(R.string.st_close))
            }
            "L1"->{
                requireView().findViewById<TextView>(R.id.tv_discharge_state).setText(resources.getString(R.string.st_open))
            }
        }

    }
    override fun getLayoutResID(): Int {
        return R.layout.fragment_solar_battery
    }

    override fun initBuild(): Int {
        return 1
    }
}
