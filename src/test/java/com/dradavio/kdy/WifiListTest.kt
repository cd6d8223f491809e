/*
 * Checks the Wi-Fi tab against fixed scan results under Robolectric: what it lists and in which
 * order, how it reacts to Wi-Fi off or an empty scan, what joining configures, and how rows follow
 * the connection. Rows are read from the fragment's list data, or from the RecyclerView once
 * laidOutList has laid it out.
 */
package com.dradavio.kdy

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dradavio.kdy.ui.wifi.WifiFragment
import com.dradavio.kdy.ui.wifi.dialog.WifiLinkDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WifiListTest : AppTestBase() {

    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(WifiManager::class.java)
    private val permissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CHANGE_NETWORK_STATE
    )

    private fun result(ssid: String, level: Int, capabilities: String) = ScanResult().apply {
        SSID = ssid
        // The last BSSID byte is the level's magnitude in hex: -45 gives 2d, which tells apart two
        // entries of one name.
        BSSID = "00:11:22:33:44:%02x".format(-level)
        this.capabilities = capabilities
        this.level = level
    }

    @Before
    fun scanResults() {
        // Strongest first, the named, distinct networks are Office (-45), Cafe (-60) and KDY-1
        // (-85); the unnamed one and the weaker Office are left out.
        shadowOf(wifi).setScanResults(listOf(
            result("KDY-1", -85, "[ESS]"),
            result("", -30, "[ESS]"),
            result("Office", -45, "[WPA2-PSK-CCMP][ESS]"),
            result("Cafe", -60, "[ESS]"),
            result("Office", -70, "[WPA2-PSK-CCMP][ESS]")
        ))
    }

    private fun wifiTab(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<WifiFragment>().single()

    private fun rows(main: MainActivity) = wifiTab(main).realWifiList.map { "${it.wifiName} ${it.state}" }

    /** The network list, laid out on a phone-sized screen. */
    private fun laidOutList(main: MainActivity) = main.findViewById<RecyclerView>(R.id.recyclerView).apply {
        // The 1080×1920 layout makes the RecyclerView create holders for the rows that fit;
        // without it findViewHolderForAdapterPosition gives null and tapRow's !! fails.
        measure(0, 0)
        layout(0, 0, 1080, 1920)
    }

    private fun tapRow(main: MainActivity, position: Int) {
        tap(laidOutList(main).findViewHolderForAdapterPosition(position)!!.itemView)
    }

    private fun startWithPermission(): MainActivity {
        shadowOf(app).grantPermissions(*permissions)
        return start(MainActivity::class.java)
    }

    @Test
    fun listShowsEachNamedNetworkOnceStrongestFirstOnceAllowed() {
        // Started without the permissions, so the list stays empty until the answer arrives.
        val main = start(MainActivity::class.java)
        assertEquals(emptyList<String>(), rows(main))
        val request = shadowOf(main).lastRequestedPermission
        shadowOf(app).grantPermissions(*permissions)
        // The test answers the recorded request itself, with three grant results for the three
        // permissions.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(3) { PackageManager.PERMISSION_GRANTED })

        assertEquals(listOf("Office 未连接", "Cafe 未连接", "KDY-1 未连接"), rows(main))
        val list = laidOutList(main)
        // Row 0's BSSID ends in 2d, so the kept Office entry is the stronger one.
        assertEquals(listOf("Office", "00:11:22:33:44:2d", "Not connected"), texts(list.getChildAt(0)))
    }

    @Test
    fun wifiOffGivesTheToastAndNoScan() {
        val main = startWithPermission()
        @Suppress("DEPRECATION") wifi.isWifiEnabled = false
        // A scan would add a fourth row; the count of three shows the refresh ran none.
        shadowOf(wifi).setScanResults(listOf(result("Other", -40, "[ESS]")))
        tap(main.findViewById(R.id.refresh))
        assertEquals(main.getString(R.string.st_WiFi_is_off_or_access_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(3, rows(main).size)

        // The switch-off broadcast gives its own toast once the main looper runs the receiver.
        app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.getString(R.string.st_WiFi_is_off), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyScanEmptiesTheShownListAndClosesTheLoadingView() {
        val main = startWithPermission()
        val list = laidOutList(main)
        shadowOf(wifi).setScanResults(emptyList())
        tap(main.findViewById(R.id.refresh))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(list.findViewHolderForAdapterPosition(0))

        shadowOf(wifi).setScanResults(listOf(result("Cafe", -60, "[ESS]")))
        tap(main.findViewById(R.id.refresh))
        // Laid out again so a Cafe row exists before the broadcast empties the list.
        laidOutList(main)
        shadowOf(wifi).setScanResults(emptyList())
        // A scan-results broadcast alone, without a tap, also updates the list.
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(list.findViewHolderForAdapterPosition(0))
    }

    @Test
    fun openNetworksJoinAtOnceAndSecuredOnesAskForThePassword() {
        val main = startWithPermission()
        // Position 1 is the open Cafe network, joined with no dialog.
        tapRow(main, 1)
        val open = wifi.configuredNetworks.single()
        // Stored in double quotes, as WifiConfiguration takes text SSIDs and keys.
        assertEquals("\"Cafe\"", open.SSID)
        assertNull(open.preSharedKey)
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
        assertEquals(open.networkId, shadowOf(wifi).lastEnabledNetwork.first)

        tapRow(main, 0)
        val dialog = ShadowDialog.getLatestDialog() as WifiLinkDialog
        dialog.findViewById<EditText>(R.id.value).setText("secret12")
        tap(dialog.findViewById(R.id.confirm))
        val secured = wifi.configuredNetworks.single { it.SSID == "\"Office\"" }
        assertEquals("\"secret12\"", secured.preSharedKey)
        assertEquals(secured.networkId, shadowOf(wifi).lastEnabledNetwork.first)

        // A connecting network moves to the top, as the next test shows, so row 0 is now Cafe;
        // tapping it adds no third configuration.
        wifiState("Cafe", NetworkInfo.State.CONNECTING)
        tapRow(main, 0)
        assertEquals(2, wifi.configuredNetworks.size)
    }

    @Test
    fun rowsFollowTheConnectionAndAModuleNetworkOpensTheLink() {
        pointAtClosedPort()
        val main = startWithPermission()

        wifiState("KDY-1", NetworkInfo.State.CONNECTING)
        // Connecting puts KDY-1 first though its signal, -85, is the weakest.
        assertEquals(listOf("KDY-1 正在连接", "Office 未连接", "Cafe 未连接"), rows(main))

        wifiState("KDY-1", NetworkInfo.State.CONNECTED)
        assertEquals(listOf("KDY-1 已连接", "Office 未连接", "Cafe 未连接"), rows(main))
        assertEquals(main.getString(R.string.st_WiFi_connected), ShadowToast.getTextOfLatestToast())
        // The link result may come later, so the test idles until isOnLine is non-null.
        idleUntil { main.isOnLine != null }
        assertEquals("disconnected", main.isOnLine)

        wifiState("KDY-1", NetworkInfo.State.DISCONNECTED)
        // After the disconnect KDY-1 keeps the top row; only its state changes.
        assertEquals(listOf("KDY-1 未连接", "Office 未连接", "Cafe 未连接"), rows(main))
    }
}
