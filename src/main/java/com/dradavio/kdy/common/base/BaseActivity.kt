/*
 * Base for activities: onCreate sets the layout, may register on EventBus, then calls initView and
 * setOnClick in that order, and onDestroy closes the loading dialog and ends the registration.
 * mMessageHandler receives the module link's state on the main looper and keeps it in isOnLine,
 * which fragments read through BaseFragment.mContext. Each activity has one loading dialog,
 * created on first use and reused after that.
 */
package com.dradavio.kdy.common.base

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dradavio.kdy.R
import com.dradavio.kdy.common.event.MainEvent
import org.greenrobot.eventbus.EventBus

/**
 * Every screen but the splash: sets getLayoutResID(), registers on EventBus when initBuild()
 * returns 1, then runs initView() and setOnClick().
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * The module link's state: "connected", "disconnected", or null before any link.
     */
    var isOnLine: String? = null

    /**
     * Handed to ConnectSocketUtlis.connectSocket; a lost link sends the user back to tab 0.
     */
    val mMessageHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // obj is the state string that the link reports; an obj of any other type would throw
            // ClassCastException here.
            isOnLine = msg.obj as String?
            if (isOnLine == "disconnected") {
                EventBus.getDefault().post(MainEvent(0))
            }
        }
    }

    private var loadingDialog: Dialog? = null

    abstract fun getLayoutResID(): Int

    open fun initBuild(): Int = 0

    open fun initView() {}

    open fun setOnClick() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResID())
        // Returning 1 needs an @Subscribe method in the subclass, because EventBus.register throws
        // for a class that has none.
        if (initBuild() == 1) {
            EventBus.getDefault().register(this)
        }
        initView()
        setOnClick()
    }

    fun killSelf() {
        finish()
    }

    fun showTipDialog(msg: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.st_Tips)
            .setMessage(msg)
            .setPositiveButton(R.string.st_confirm, null)
            .show()
    }

    fun showLoading() {
        // The dialog is built once and reused, so repeated showLoading calls never stack dialogs;
        // setCancelable(false) leaves dismisssLoading as the only way to close it.
        if (loadingDialog == null) {
            loadingDialog = Dialog(this).apply {
                setContentView(ProgressBar(context))
                setCancelable(false)
            }
        }
        // Skipped while the activity is finishing, because a dialog cannot attach to a closing
        // window.
        if (!isFinishing) loadingDialog!!.show()
    }

    fun dismisssLoading() {
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        // Dismissed before the window goes away, so the dialog does not outlive the activity; the
        // isRegistered check covers initBuild returning 0.
        dismisssLoading()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
