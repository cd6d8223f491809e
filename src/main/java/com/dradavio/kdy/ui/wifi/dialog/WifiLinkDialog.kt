/*
 * Shows the network name as the title. Confirm joins the network with the typed password and the
 * cipher read from capabilities, then closes whatever addNetWork returned; cancel just closes.
 */
package com.dradavio.kdy.ui.wifi.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.alvirex.xrynty.common.utils.clicks
import com.dradavio.kdy.R
import com.dradavio.kdy.common.base.BaseActivity
import com.dradavio.kdy.ui.wifi.WifiSupport

/**
 * Asks for the password of a secured network, then joins it with the cipher of its capabilities.
 */
class WifiLinkDialog(context: BaseActivity, theme: Int, private val wifiName: String?, private val capabilities: String?) :
    Dialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wifi_link)
        findViewById<TextView>(R.id.title).text = wifiName
        val password = findViewById<EditText>(R.id.value)
        findViewById<TextView>(R.id.confirm).clicks {
            // A freshly built config has networkId -1, so addNetWork always calls addNetwork
            // before enabling it.
            WifiSupport.addNetWork(
                WifiSupport.createWifiConfig(wifiName, password.text.toString(), WifiSupport.getWifiCipher(capabilities)),
                context
            )
            dismiss()
        }
        findViewById<TextView>(R.id.cancel).clicks {
            dismiss()
        }
    }
}
