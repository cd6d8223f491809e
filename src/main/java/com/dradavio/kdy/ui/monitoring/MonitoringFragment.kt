/*
 * Hides the back button, sets the page title, and sends three rows to MonitoringActivity with
 * index 0, 1 or 2 and a fourth row to SettingActivity.
 */
package com.dradavio.kdy.ui.monitoring

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.alvirex.xrynty.common.utils.clicks
import com.dradavio.kdy.R
import com.dradavio.kdy.common.base.BaseFragment
import com.dradavio.kdy.ui.setting.SettingActivity

/**
 * The Monitoring tab: opens the real-time pages (solar plate, battery, load) and the settings.
 */
class MonitoringFragment : BaseFragment() {

    override fun getLayoutResID(): Int {
        return R.layout.fragment_monitoring
    }

    override fun initView(view: View) {
        super.initView(view)
        view.findViewById<RelativeLayout>(R.id.back).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_main_title).setText(R.string.st_Monitoring)
    }

    override fun setOnClick() {
        super.setOnClick()
        // Runs after initView from onViewCreated, so requireView is available; mContext is the
        // activity that BaseFragment last stored.
        requireView().findViewById<RelativeLayout>(R.id.rl_solar_plate).clicks {
            // The plate, battery and load rows pass 0, 1 and 2 as the second argument of
            // MonitoringActivity.launch.
            MonitoringActivity.launch(mContext, 0)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_solar_battery).clicks {
            MonitoringActivity.launch(mContext, 1)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_solar_load).clicks {
            MonitoringActivity.launch(mContext, 2)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_setting).clicks {
            startActivity(Intent(mContext, SettingActivity::class.java))
        }
    }
}
