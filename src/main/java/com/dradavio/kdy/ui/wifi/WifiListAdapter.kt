/*
 * Binds WifiBean items to list rows via BaseQuickAdapter: convert writes the name and mac into two
 * text views and maps the state string to a status label and colour taken from the activity's
 * resources.
 */
package com.dradavio.kdy.ui.wifi

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dradavio.kdy.R
import com.dradavio.kdy.common.base.BaseActivity
import com.dradavio.kdy.ui.wifi.bean.WifiBean

class WifiListAdapter(layoutResId: Int, data: MutableList<WifiBean>, mContext: BaseActivity) :
    BaseQuickAdapter<WifiBean, BaseViewHolder>(layoutResId, data) {
    /**
     * Used only to resolve strings and colours in convert.
     */
    var activity: BaseActivity = mContext

    override fun convert(helper: BaseViewHolder?,item: WifiBean?) {
        helper?.setText(R.id.id_num,item!!.wifiName)
        helper?.setText(R.id.id_mac,item?.mac)
        // state is matched against two fixed strings; any other value, including null, falls
        // through to the unconnected label in gray.
        if("已连接"==item?.state){
            helper?.setText(R.id.tv_wifi_connect,activity.resources.getString(R.string.st_connected))
            helper?.setTextColor(R.id.tv_wifi_connect,activity.resources.getColor(R.color.colorPrimary))
        }else if("正在连接"==item?.state){
            helper?.setText(R.id.tv_wifi_connect,activity.resources.getString(R.string.st_Connecting))
            helper?.setTextColor(R.id.tv_wifi_connect,activity.resources.getColor(R.color.gray))
        }else{
            helper?.setText(R.id.tv_wifi_connect,activity.resources.getString(R.string.st_Unconnected))
            helper?.setTextColor(R.id.tv_wifi_connect,activity.resources.getColor(R.color.gray))
        }
    }
}
