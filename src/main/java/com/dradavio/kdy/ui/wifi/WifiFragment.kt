/*
 * Lists nearby Wi-Fi networks, joins the one the user picks and, when that network is the
 * controller's module, opens the module link. initView runs initData, which checks permissions and
 * Wi-Fi, binds WifiListAdapter to realWifiList and starts a first scan through onRefresh; the
 * refresh button and pull-to-refresh take the same path. While the fragment is resumed,
 * WifiBroadcastReceiver rebuilds the list when Wi-Fi turns on and when new scan results arrive. On
 * connection changes it relabels rows through wifiListSet and calls
 * ConnectSocketUtlis.connectSocket. All these paths share realWifiList and connectType, and each
 * one ends with notifyDataSetChanged on the one adapter.
 */
package com.dradavio.kdy.ui.wifi

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradavio.kdy.R
import com.dradavio.kdy.common.base.BaseFragment
import com.dradavio.kdy.common.utils.ConnectSocketUtlis
import com.dradavio.kdy.common.utils.ToastUtil
import com.dradavio.kdy.ui.wifi.bean.WifiBean
import com.dradavio.kdy.ui.wifi.dialog.WifiLinkDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.alvirex.xrynty.common.utils.clicks
import java.util.Collections

/**
 * Implements OnRefreshListener so that pull-to-refresh, the refresh button, initData and a late
 * permission grant all go through onRefresh.
 */
class WifiFragment : BaseFragment(), OnRefreshListener {

    private val TAG = "WifiFragment"

    /**
     * After each rebuild the rows are in WifiBean's natural order, except that wifiListSet moves
     * the connected or connecting row to index 0.
     */
    var realWifiList: MutableList<WifiBean> = ArrayList()
    private var mListAdapter: WifiListAdapter? = null
    /**
     * The value 0 is passed to requestPermissions and checked again in onRequestPermissionsResult.
     */
    private var PERMISSION_REQUEST_CODE = 0
    /**
     * False until getPermission checks; the permission result can change it later.
     */
    var mHasPermission = false
    private val NEEDED_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_NETWORK_STATE
    )
    private var wifiReceiver: WifiBroadcastReceiver? = null
    /**
     * 1 after a CONNECTED broadcast, 2 after CONNECTING, and 0 before either; wifiListSet only
     * checks whether it equals 1.
     */
    var connectType = 0

    override fun getLayoutResID(): Int {
        return R.layout.fragment_wifi
    }
    /**
     * The parameter is not used; requireView() returns the same view because this runs from
     * onViewCreated.
     */
    override fun initView(view: View?){
        super.initView(view)
        requireView().findViewById<RelativeLayout>(R.id.back).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.refresh).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_main_title).setText(R.string.st_equipment_list)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        // Only pull-to-refresh is wired up; the list comes from a single scan, so load-more stays
        // off.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)

        initData()
    }
    private fun initData() {
        // Runs before the first onRefresh below, which reads mHasPermission; if that is still
        // false, the refresh shows the error toast and the scan waits for the permission result.
        getPermission()
        // The adapter reads realWifiList directly. Rebuilds clear and refill this same list
        // instead of replacing it, so the adapter keeps seeing the current rows.
        mListAdapter = WifiListAdapter(R.layout.item_wifi, realWifiList, BaseFragment.mContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mListAdapter
        // The first load runs without a loading dialog.
        onRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
    }

    override fun setOnClick() {
        super.setOnClick()
        requireView().findViewById<RelativeLayout>(R.id.refresh).clicks {
            // Both branches of onRefresh close this dialog; on the scan branch, sortScanWifi
            // closes it.
            showLoading()
            onRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
        }

        // initView builds the adapter before onViewCreated calls setOnClick, so this check passes.
        if (mListAdapter != null) {
            // position indexes realWifiList, the same list the adapter draws.
            mListAdapter!!.setOnItemClickListener { adapter, view, position ->
                val wifiItemBean = realWifiList[position]
                // Only rows shown as "未连接" react to a tap. Open networks join directly, reusing a
                // saved configuration for that name when one exists, otherwise adding one with a
                // null password. Secured networks ask for credentials in WifiLinkDialog.
                if (wifiItemBean.state == "未连接") {
                    // Only the NOPASS cipher type takes the direct path; every other result of
                    // getWifiCipher opens the dialog.
                    if (WifiSupport.getWifiCipher(realWifiList[position].capabilities) == WifiSupport.WifiCipherType.WIFICIPHER_NOPASS) {
                        val wifiConfiguration =
                            WifiSupport.isExsits(wifiItemBean.wifiName, mContext)
                        // A null result means no configuration is saved for that name, so a new
                        // one is created.
                        if (wifiConfiguration == null) {
                            WifiSupport.addNetWork(
                                WifiSupport.createWifiConfig(
                                    wifiItemBean.wifiName,
                                    null,
                                    WifiSupport.WifiCipherType.WIFICIPHER_NOPASS
                                ), mContext
                            )
                        } else {
                            // The saved configuration is passed back to addNetWork unchanged.
                            WifiSupport.addNetWork(wifiConfiguration, mContext)
                        }

                    } else {
                        noConfigurationWifi(position)
                    }
                }
            }

        }
    }

    private fun noConfigurationWifi(position: Int) {
        // Only the row's name and capabilities are passed in, and the dialog uses the
        // R.style.dialog_download theme.
        val dlg = WifiLinkDialog(BaseFragment.mContext, R.style.dialog_download, realWifiList[position].wifiName, realWifiList[position].capabilities)
        if (!dlg.isShowing) dlg.show()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
            // Scanning needs both Wi-Fi on and every permission in NEEDED_PERMISSIONS. Otherwise
            // the refresh spinner and loading view are closed here, so they do not stay on screen.
            if (WifiSupport.isOpenWifi(mContext) && mHasPermission) {
                // sortScanWifi finishes the refresh and closes the loading dialog itself.
                sortScanWifi()
            } else {
                refreshLayout.finishRefresh()
                dismisssLoading()
                // The same toast covers both Wi-Fi being off and a missing permission.
                ToastUtil.showMsg(resources.getString(R.string.st_WiFi_is_off_or_access_failed))
            }
    }


    /**
     * Rebuilds realWifiList from WifiSupport.getWifiScan with duplicate names removed. Every row
     * starts as "未连接" and the level is stored as text.
     */
    fun sortScanWifi() {
        val scanWifiList = WifiSupport.noSameName(WifiSupport.getWifiScan(mContext))
        realWifiList.clear()
        // Both are closed before the list is filled, so an empty scan still ends the spinner and
        // the loading dialog.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        dismisssLoading()
        // A null or empty scan leaves realWifiList empty, and the adapter is still notified, so
        // the list shows as empty.
        if (!CollectionUtils.isNullOrEmpty(scanWifiList)) {
            for (i in scanWifiList.indices) {
                val wifiItemBean = WifiBean()
                wifiItemBean.wifiName = scanWifiList[i].SSID
                wifiItemBean.mac = scanWifiList[i].BSSID
                wifiItemBean.state = "未连接"
                wifiItemBean.capabilities = scanWifiList[i].capabilities
                // The result of getLevel is stored in its string form.
                wifiItemBean.level = "" + WifiSupport.getLevel(scanWifiList[i].level)
                realWifiList.add(wifiItemBean)
                // Sorting after each add leaves the final list in WifiBean's compareTo order.
                Collections.sort(realWifiList)
            }
        }
        mListAdapter!!.notifyDataSetChanged()
    }

    /**
     * Same rebuild as sortScanWifi, but from getWifiScanResult. It is used by the receiver when
     * Wi-Fi turns on and when scan results arrive.
     */
    fun sortScaResult() {
        val scanResultList =
            WifiSupport.noSameName(WifiSupport.getWifiScanResult(mContext))
        realWifiList.clear()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        dismisssLoading()
        // An empty scan is handled as in sortScanWifi: spinner and dialog closed, list empty,
        // adapter notified.
        if (!CollectionUtils.isNullOrEmpty(scanResultList)) {
            for (i in scanResultList.indices) {
                val wifiItemBean = WifiBean()
                wifiItemBean.wifiName = scanResultList[i].SSID
                wifiItemBean.mac = scanResultList[i].BSSID
                wifiItemBean.state = "未连接"
                wifiItemBean.capabilities = scanResultList[i].capabilities
                wifiItemBean.level = "" + WifiSupport.getLevel(scanResultList[i].level)
                realWifiList.add(wifiItemBean)
                Collections.sort(realWifiList)
            }
        }
        // Reached from onReceive, which runs on the main thread for a receiver registered without
        // a handler, so the adapter can be notified here.
        mListAdapter!!.notifyDataSetChanged()
    }

    private fun checkPermission(): Boolean {
        // True only when all three permissions are granted. One denial makes the whole check fail.
        return NEEDED_PERMISSIONS.all {
            // ActivityCompat.checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED
            // for each entry.
            ActivityCompat.checkSelfPermission(
                mContext,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun getPermission() {
        // Runs every time the view is created, so a revoked permission is asked for again.
        mHasPermission = checkPermission()
        if (!mHasPermission) {
            //没有权限，申请权限
            requestPermission()
        }
        // openWifi runs only when Wi-Fi is off, because of short-circuit evaluation. If it still
        // cannot be turned on, the system internet-connectivity panel is opened so the user can do
        // it.
        if (!(WifiSupport.isOpenWifi(mContext) || WifiSupport.openWifi(mContext))) {
            ToastUtil.showMsg(resources.getString(R.string.st_WiFi_is_off_or_access_failed))
            // The panel is only opened and nothing waits for a result; a later WIFI_STATE_ENABLED
            // broadcast starts the scan.
            val free = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
            startActivity(free)
        }
    }

    private fun requestPermission() {
        // Fragment.requestPermissions delivers the answer to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(
            NEEDED_PERMISSIONS,
            PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PERMISSION_REQUEST_CODE is the code passed to requestPermissions, so only that request
        // is handled here.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Every entry must be granted; a single denial takes the failure branch.
            val hasAllPermissions = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (hasAllPermissions) {
                //获得权限
                mHasPermission = true
                // mHasPermission was just set to true, so only the Wi-Fi state decides.
                if (WifiSupport.isOpenWifi(mContext) && mHasPermission) {
                    // After the grant, the first scan runs here, because the one started from
                    // initData ran before permission was held.
                    onRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
                } else {
                    ToastUtil.showMsg(resources.getString(R.string.st_WiFi_is_off_or_access_failed))
                }
            } else {
                //获取权限失败
                mHasPermission = false
                // mHasPermission stays false, so later refreshes keep showing the error toast
                // until the permission is granted.
                ToastUtil.showMsg(resources.getString(R.string.st_Failed_to_get_permission))
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // A new receiver is registered on every resume and unregistered in onPause. The two calls
        // must stay paired, so list updates arrive only while the fragment is visible.
        registerWifiReceiver()
    }


    private fun registerWifiReceiver() {
        // Registration is on BaseFragment.mContext, so unregisterWifiReceiver must use the same
        // context.
        wifiReceiver = WifiBroadcastReceiver()
        val intentFilter = IntentFilter()
        // Wi-Fi turning on or off, connection-state changes and new scan results each have their
        // own branch in onReceive.
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)//监听wifi列表变化（开启一个热点或者关闭一个热点）
        BaseFragment.mContext.registerReceiver(
            wifiReceiver,
            intentFilter
        )
    }

    override fun onPause() {
        super.onPause()
        unregisterWifiReceiver()
    }

    private fun unregisterWifiReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this call relies on its pairing with onResume.
        BaseFragment.mContext.unregisterReceiver(wifiReceiver)
    }

    /**
     * Declared inner so it can read realWifiList and connectType and call the fragment's rebuild
     * and relabel methods.
     */
    inner class WifiBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION == intent.action) {  //这个监听wifi打开关闭
                // A missing extra reads as 0, which is the value of WIFI_STATE_DISABLING, so such
                // a broadcast is only logged.
                val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
                when (wifiState) {
                    WifiManager.WIFI_STATE_DISABLING -> Log.d("wifiFragment", "正在关闭")
                    WifiManager.WIFI_STATE_DISABLED -> {
                        Log.d("wifiFragment", "已经关闭")
                        ToastUtil.showMsg(resources.getString(R.string.st_WiFi_is_off))
                    }
                    WifiManager.WIFI_STATE_ENABLING -> Log.d("wifiFragment", "正在打开")
                    WifiManager.WIFI_STATE_ENABLED -> {
                        Log.d("wifiFragment", "已经打开")
                        // Rebuilds the list as soon as Wi-Fi reports on; every row starts as "未连接"
                        // until a connection broadcast relabels it.
                        sortScaResult()
                    }
                    WifiManager.WIFI_STATE_UNKNOWN -> Log.d("wifiFragment", "未知状态")
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action) { //这个监听wifi的连接状态即是否连上了一个有效无线路由
                val parcelableExtra: NetworkInfo? =
                    intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)
                Log.d("wifiFragment", "--NetworkInfo--$parcelableExtra")
                // When the network-info extra is missing, the state is null. That matches none of
                // the DISCONNECTED, CONNECTED or CONNECTING branches, so the broadcast is only
                // logged.
                if (NetworkInfo.State.DISCONNECTED == parcelableExtra?.state) { //wifi没连接上
                    Log.d("wifiFragment", "wifi没连接上")
                    // Closes the dialog that a CONNECTING broadcast may have opened.
                    dismisssLoading()
                    // Losing the connection clears every row's state, and no row is moved.
                    for (i in 0 until realWifiList.size) {
                        realWifiList[i].state = "未连接"
                    }
                    mListAdapter?.notifyDataSetChanged()
                } else if (NetworkInfo.State.CONNECTED == parcelableExtra?.state) { //wifi连接上了
                    Log.d("wifiFragment", "wifi连接上了")
                    dismisssLoading()
                    // The connection info is read from WifiSupport, not from the broadcast; its
                    // ssid is compared with row names in wifiListSet.
                    val wifiInfo = WifiSupport.getConnectedWifiInfo(mContext)
                    Log.d("wifiFragment", "wifi连接上了"+wifiInfo.ssid)
                    Log.d("wifiFragment", "wifi连接上了"+wifiInfo.toString())
                    // A socket is opened only for networks whose SSID contains "KDY" or "HC-25".
                    // It is skipped when isOnLine already equals "connected", so repeated
                    // CONNECTED broadcasts do not open a second socket.
                    if (wifiInfo.ssid.contains("KDY")||wifiInfo.ssid.contains("HC-25")) {
                        Log.d("wifiFragment", "wifi连接上了,是目标模块")
                        // mContext is the activity BaseFragment last stored, so its isOnLine and
                        // mMessageHandler are the ones checked and passed; false resets
                        // ConnectSocketUtlis.isSetSwitch.
                        if (mContext!!.isOnLine == null) {
                            ConnectSocketUtlis.connectSocket(mContext,mContext!!.mMessageHandler, wifiInfo.ssid, false)
                        } else if (mContext!!.isOnLine != "connected") {
                            Log.d("wifiFragment","重新连接socket:".plus(wifiInfo.ssid))
                            ConnectSocketUtlis.connectSocket(mContext,mContext!!.mMessageHandler, wifiInfo.ssid, false)
                        }
                    }else{
                        Log.d("wifiFragment", "wifi连接上了,但不是目标模块")
                    }
                    // Shown on every CONNECTED broadcast, whether or not the network is a module.
                    ToastUtil.showMsg(resources.getString(R.string.st_WiFi_connected))
                    // connectType is remembered for wifiListChange. Later scan results then keep
                    // showing this network as connected.
                    connectType = 1
                    wifiListSet(wifiInfo.ssid, connectType)
                } else if (NetworkInfo.State.CONNECTING == parcelableExtra?.state) {
                    Log.d("wifiFragment", "wifi正在连接")
                    // Stays up until a CONNECTED or DISCONNECTED broadcast dismisses it.
                    showLoading()
                    val wifiInfo = WifiSupport.getConnectedWifiInfo(mContext)
                    connectType = 2
                    // Labels the row "正在连接", because connectType is 2.
                    wifiListSet(wifiInfo.ssid, connectType)
                    //网络连接中

                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == intent.action) {
                Log.d("wifiFragment", "网络列表变化了")
                // wifiListChange rebuilds the list from these results and relabels the current
                // network.
                wifiListChange()

            }
        }
    }

    /**
     * Rebuilding from scan results resets every row to "未连接". The last known connectType is
     * therefore applied again, so the connected or connecting row keeps its label after each scan
     * broadcast.
     */
    fun wifiListChange() {
        sortScaResult()
        // Read after the rebuild, so the label goes onto the fresh rows.
        val wifiInfo = WifiSupport.getConnectedWifiInfo(mContext)
        if (wifiInfo != null) {
            wifiListSet(wifiInfo.ssid, connectType)
        }
    }

    /**
     * Marks the network named wifiName and moves it to the top of the list. type 1 shows it as
     * "已连接" and any other value as "正在连接". Every other row is first reset to "未连接" and the list is
     * re-sorted, so only one row ever carries a connection state. An empty list returns before any
     * change.
     */
    fun wifiListSet(wifiName: String?, type: Int) {
        // -1 means that no row has matched yet.
        var clickPosition = -1
        // This is a fresh copy of the matched row, not the row itself. The original is removed by
        // index and the copy is inserted at 0. For example, a match at index 3 ends up at index 0,
        // and rows 0–2 shift down by one.
        val wifiItemBean = WifiBean()
        // Returning here leaves the new WifiBean unused and the adapter not notified.
        if (CollectionUtils.isNullOrEmpty(realWifiList)) return
        for (i in 0 until realWifiList.size) {
            realWifiList[i].state = "未连接"
        }
        // Re-sorting first puts a row that an earlier call moved to index 0 back in sorted order
        // before the search.
        Collections.sort(realWifiList)
        for (i in 0 until realWifiList.size) {
            val s = realWifiList[i]
            // Only the first match is taken; any later row with the same quoted name stays where
            // it is.
            if (clickPosition == -1) {
                // WifiInfo.ssid comes back wrapped in double quotes when the name decodes as
                // UTF-8, so the bare scan name is quoted before comparing. A name that does not
                // match this way leaves clickPosition at -1 and nothing is moved.
                if ("\""+s.wifiName.toString()+"\"" == wifiName) {
                    clickPosition = i
                    wifiItemBean.level = s.level
                    wifiItemBean.wifiName = s.wifiName
                    wifiItemBean.mac = s.mac
                    wifiItemBean.capabilities = s.capabilities
                    // type 1 gives "已连接"; 2, 0 or any other value gives "正在连接".
                    if (type == 1) {
                        wifiItemBean.state = "已连接"
                    } else wifiItemBean.state = "正在连接"
                }
            }
        }
        if (clickPosition != -1) {
            // Removing by index before inserting keeps the list the same size.
            realWifiList.removeAt(clickPosition)
            realWifiList.add(0, wifiItemBean)
            mListAdapter?.notifyDataSetChanged()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

}
