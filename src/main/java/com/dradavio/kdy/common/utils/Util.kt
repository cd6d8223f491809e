/*
 * Helpers for the current SSID, the working-mode display, decimal input limits and voltage text.
 */
package com.dradavio.kdy.common.utils

import android.content.Context
import android.net.wifi.WifiManager
import android.text.InputFilter
import android.widget.EditText

object Util {

    /**
     * The name of the network this device is connected to, without Android's quotes.
     */
    fun getssid(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Every double quote is removed, not only the outer pair.
        return wifiManager.connectionInfo.ssid.replace("\"", "")
    }

    /**
     * The module's two-digit working mode as hours: "05" -> "5", "24" -> "24".
     */
    fun setWorkMode(workingMode: String?): String? {
        // A non-numeric value comes back unchanged, and null stays null.
        return workingMode?.let { it.toIntOrNull()?.toString() ?: it }
    }

    /**
     * Lets editText take at most digits decimals.
     */
    fun saveDecimal(editText: EditText, digits: Int) {
        // Assigning filters replaces any filters the EditText already had.
        editText.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
            val dot = result.indexOf('.')
            // Returning "" rejects the edit and null keeps it; with digits 2, typing 4 after
            // "1.23" builds "1.234", which has three decimals and so is rejected.
            if (dot >= 0 && result.length - dot - 1 > digits) "" else null
        })
    }

    /**
     * The value a shown voltage stands for: "14.4V" -> "14.4".
     */
    fun getSendValue(shown: String): String {
        // Only one trailing V is removed; text without it is returned as it is.
        return shown.removeSuffix("V")
    }
}
