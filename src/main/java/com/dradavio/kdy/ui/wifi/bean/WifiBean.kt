/*
 * Holds one network's row data; level is a numeric string that is parsed only when rows are
 * compared.
 */
package com.dradavio.kdy.ui.wifi.bean

/**
 * One row of the Wi-Fi list; sorting puts the strongest signal level first.
 */
class WifiBean : Comparable<WifiBean> {
    var wifiName: String? = null
    var mac: String? = null
    var state: String? = null
    var capabilities: String? = null
    var level: String? = null

    override fun compareTo(other: WifiBean): Int {
        // A null or unparsable level counts as 0.
        return (other.level?.toIntOrNull() ?: 0).compareTo(level?.toIntOrNull() ?: 0)
    }
}
