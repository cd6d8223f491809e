/*
 * Test screen: the send button pushes a fixed command string through ConnectSocketUtlis.send, and
 * each MessageEvent that EventBus delivers on the main thread replaces the text view's contents,
 * which the clean button empties.
 */
package com.dradavio.kdy.ui.test

import android.widget.RelativeLayout
import android.widget.TextView
import com.dradavio.kdy.R
import com.dradavio.kdy.common.base.BaseActivity
import com.dradavio.kdy.common.event.MessageEvent
import com.dradavio.kdy.common.utils.ConnectSocketUtlis
import com.alvirex.xrynty.common.utils.clicks
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TestActivity : BaseActivity() {
    override fun initBuild(): Int = 1

    override fun getLayoutResID(): Int {
        return R.layout.activity_test
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_main_title).text = "测试页面"
    }

    override fun setOnClick() {
        super.setOnClick()
        findViewById<RelativeLayout>(R.id.back).clicks {
            killSelf()
        }
        findViewById<TextView>(R.id.tv_clean).clicks {
            findViewById<TextView>(R.id.text).text = ""
        }
        findViewById<TextView>(R.id.tv_send).clicks {
            ConnectSocketUtlis.send("hc-25")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MessageEvent?) {
        // A null event or null msg sets null, which TextView shows as empty; each event overwrites
        // the text rather than appending.
        findViewById<TextView>(R.id.text).text = event?.msg
    }

}
