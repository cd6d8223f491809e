/*
 * Wraps the WifiManager calls behind the Wi-Fi list: switching Wi-Fi on, scanning, trimming scan
 * results, rating signals, classifying security and joining a network. Joining runs getWifiCipher
 * on a result's capabilities, then createWifiConfig with that type, then addNetWork. A config from
 * isExsits already carries a networkId, so addNetWork skips adding it again. No state is kept, and
 * each call looks the service up afresh.
 */
package com.dradavio.kdy.ui.wifi

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager

/**
 * The Wi-Fi list's calls to Android's WifiManager.
 */
@Suppress("DEPRECATION")
object WifiSupport {

    enum class WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    private fun wifiManager(context: Context): WifiManager {
        return context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    fun isOpenWifi(context: Context): Boolean {
        return wifiManager(context).isWifiEnabled
    }

    /**
     * Turns Wi-Fi on; false when that is refused.
     */
    fun openWifi(context: Context): Boolean {
        return wifiManager(context).setWifiEnabled(true)
    }

    /**
     * Starts a new scan and returns the results known so far.
     */
    fun getWifiScan(context: Context): List<ScanResult>? {
        val wifiManager = wifiManager(context)
        // The result of startScan is ignored, so a refused scan still returns the earlier list.
        wifiManager.startScan()
        return wifiManager.scanResults
    }

    fun getWifiScanResult(context: Context): List<ScanResult>? {
        return wifiManager(context).scanResults
    }

    /**
     * Drops results with a blank name and every later result with a name already seen.
     */
    fun noSameName(results: List<ScanResult>?): List<ScanResult> {
        val names = HashSet<String>()
        // HashSet.add returns false for a repeat, so only the first result per name survives, in
        // input order; null input yields an empty list.
        return results.orEmpty().filter { !it.SSID.isNullOrBlank() && names.add(it.SSID) }
    }

    /**
     * The signal level, 0 to 4, of an RSSI in dBm: -50 and stronger is 4, each 10 dB weaker one less.
     */
    fun getLevel(rssi: Int): Int {
        // Division truncates before clamping: -50 gives 40/10 = 4, -65 gives 2, -85 gives 0, and
        // -30 gives 6, which is clamped to 4.
        return ((rssi + 90) / 10).coerceIn(0, 4)
    }

    fun getConnectedWifiInfo(context: Context): WifiInfo {
        return wifiManager(context).connectionInfo
    }

    fun getWifiCipher(capabilities: String?): WifiCipherType {
        return when {
            capabilities.isNullOrEmpty() -> WifiCipherType.WIFICIPHER_INVALID
            // WEP is tested first, so text naming both WEP and WPA counts as WEP; any non-empty
            // text without these markers, such as "[ESS]", is NOPASS.
            capabilities.contains("WEP") -> WifiCipherType.WIFICIPHER_WEP
            capabilities.contains("PSK") || capabilities.contains("WPA") || capabilities.contains("SAE") -> WifiCipherType.WIFICIPHER_WPA
            else -> WifiCipherType.WIFICIPHER_NOPASS
        }
    }

    /**
     * The saved configuration for the network named ssid, or null.
     */
    fun isExsits(ssid: String?, context: Context): WifiConfiguration? {
        // Saved SSIDs are stored in double quotes, so the name is wrapped the same way before
        // comparing.
        return wifiManager(context).configuredNetworks?.firstOrNull { it.SSID == "\"$ssid\"" }
    }

    fun createWifiConfig(ssid: String?, password: String?, type: WifiCipherType): WifiConfiguration {
        val config = WifiConfiguration()
        config.SSID = "\"$ssid\""
        // INVALID and NOPASS both take the else branch and become an open config with no key.
        when (type) {
            WifiCipherType.WIFICIPHER_WEP -> {
                config.wepKeys[0] = "\"$password\""
                config.wepTxKeyIndex = 0
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            }
            WifiCipherType.WIFICIPHER_WPA -> {
                config.preSharedKey = "\"$password\""
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            }
            else -> config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        }
        return config
    }

    /**
     * Adds config unless it is already saved, then connects to it.
     */
    fun addNetWork(config: WifiConfiguration, context: Context): Boolean {
        val wifiManager = wifiManager(context)
        // addNetwork returns -1 on failure, and the && then returns false without calling
        // enableNetwork.
        val networkId = if (config.networkId == -1) wifiManager.addNetwork(config) else config.networkId
        return networkId != -1 && wifiManager.enableNetwork(networkId, true)
    }
}
