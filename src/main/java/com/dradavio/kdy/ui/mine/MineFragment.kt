/*
 * Builds the settings screen. initView hides the back button and fills in the title and the
 * current-language label, and setOnClick wires each row to an action. The language row picks a
 * locale from a bottom menu and may relaunch MainActivity. The Wi-Fi name and password rows
 * collect text in an input dialog, check it, and send a prefixed command string through
 * ConnectSocketUtlis. The clear-history and factory-reset rows send fixed commands, and the
 * instructions row opens TestActivity.
 */
package com.dradavio.kdy.ui.mine

import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dradavio.kdy.MainActivity
import com.dradavio.kdy.R
import com.dradavio.kdy.common.base.BaseFragment
import com.dradavio.kdy.common.utils.ConnectSocketUtlis
import com.dradavio.kdy.common.utils.ToastUtil
import com.dradavio.kdy.common.utils.Util
import com.dradavio.kdy.ui.test.TestActivity
import com.hjq.language.MultiLanguages
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener
import com.kongzue.dialog.interfaces.OnMenuItemClickListener
import com.kongzue.dialog.util.InputInfo
import com.kongzue.dialog.v3.BottomMenu
import com.kongzue.dialog.v3.InputDialog
import com.alvirex.xrynty.common.utils.clicks
import java.util.Locale

class MineFragment : BaseFragment(){
    /**
     * Holds the result of the latest setAppLanguage call, and only a true result relaunches the
     * app; it keeps its value between menu picks.
     */
    var restart=false
    override fun getLayoutResID(): Int {
        return R.layout.fragment_mine
    }

    override fun initView(view: View?) {
        super.initView(view)
        val backLayout=requireView().findViewById<RelativeLayout>(R.id.back)
        // This screen has no back action, so the shared title bar's back layout is hidden.
        backLayout.visibility=(View.GONE)
        val tvTitle=requireView().findViewById<TextView>(R.id.tv_main_title)
        tvTitle.setText(R.string.st_Other)

        val tvLanguage=requireView().findViewById<TextView>(R.id.tv_language_switching)
        // The label is read from the locale-specific string resource, so after a relaunch it shows
        // the language that is now active.
        tvLanguage.text = mContext.resources.getString(R.string.current_language)
    }

    override fun setOnClick() {
        super.setOnClick()
        val languageSwitchingLayout = requireView().findViewById<RelativeLayout>(R.id.rl_language_switching)
        languageSwitchingLayout.clicks {
            // Menu index 0 maps to Locale.CHINA and index 1 to Locale.ENGLISH, so the order of
            // this array must match the when branches below.
            val build = BottomMenu.show(
                mContext as AppCompatActivity, arrayOf("简体中文","English"),
                OnMenuItemClickListener { text, index ->
                    val tvLanguage = requireView().findViewById<TextView>(R.id.tv_language_switching)
                    // The label changes to the picked text at once, even when no relaunch follows.
                    tvLanguage.text = text
                    when (index){
                        0 -> {
                            restart = MultiLanguages.setAppLanguage(mContext,Locale.CHINA)
                        }
                        1 -> {
                            restart = MultiLanguages.setAppLanguage(mContext,Locale.ENGLISH)
                        }
                    }
                    // When setAppLanguage returns false, the screen stays as it is and only the
                    // label changes.
                    if (restart){
                        goTOMainActivity()
                    }
                })
            // The title is set on the menu after BottomMenu.show has returned it.
            build.title = resources.getString(R.string.st_language_switching)
        }
        val wifiNameLayout=requireView().findViewById<RelativeLayout>(R.id.rl_change_wifi_name)
        wifiNameLayout.clicks {
            // The hint shows the SSID that Util.getssid reads from mContext, which tells the user
            // the current name.
            InputDialog.build(mContext as AppCompatActivity)
                .setTitle(resources.getString(R.string.st_Tips))
                .setMessage(resources.getString(R.string.st_change_wifi_name))
                .setOkButton(resources.getString(R.string.st_confirm),
                    OnInputDialogButtonClickListener { dialog, v, inputStr->
                        if (inputStr.isNotBlank()){
                            // Blank or whitespace-only input never reaches this send; for example,
                            // the input "Home" sends the prefix followed by "Home".
                            ConnectSocketUtlis.send("DMD_NAM_KDY-"+inputStr)
                            ToastUtil.showMsg(resources.getString(R.string.st_Sent_successfully))
                            // After a successful send, the app relaunches into a fresh
                            // MainActivity task.
                            goTOMainActivity()
                        }else{
                            showTipDialog(resources.getString(R.string.st_Please_enter_the_WiFi_name)
                            )

                        }
                        return@OnInputDialogButtonClickListener false
                    }
                )
                .setCancelButton(resources.getString(R.string.st_cancel))
                .setHintText(Util.getssid(mContext))
                .setInputInfo(InputInfo().setInputType(InputType.TYPE_CLASS_TEXT))
                .setCancelable(true)
                .show()
        }

        val wifiPasswordLayout=requireView().findViewById<RelativeLayout>(R.id.rl_change_wifi_password)
        wifiPasswordLayout.clicks {
            InputDialog.build(mContext as AppCompatActivity)
                .setTitle(resources.getString(R.string.st_Tips))
                .setMessage(resources.getString(R.string.st_change_wifi_password))
                .setOkButton(resources.getString(R.string.st_confirm),
                    OnInputDialogButtonClickListener { dialog, v, inputStr->
                        if (inputStr.length==8){
                            // Only input exactly 8 characters long is sent, so "abc" or a
                            // 9-character string shows the tip instead.
                            ConnectSocketUtlis.send("DMD_PAS_"+inputStr)
                            ToastUtil.showMsg(resources.getString(R.string.st_Sent_successfully))
                            goTOMainActivity()
                        }else{
                            showTipDialog(resources.getString(R.string.st_Please_enter_password))
                        }
                        // Both the valid and the invalid branch return the same value to the
                        // dialog library.
                        return@OnInputDialogButtonClickListener false
                    }
                )
                .setCancelButton(resources.getString(R.string.st_cancel))
                .setHintText(resources.getString(R.string.st_Please_enter_password))
                .setInputInfo(InputInfo().setInputType(InputType.TYPE_CLASS_TEXT))
                .setCancelable(true)
                .show()
        }
        val clearHistoryLayout=requireView().findViewById<RelativeLayout>(R.id.rl_clear_history)
        clearHistoryLayout.clicks {

            // This sends a fixed command with no input and no dialog, then shows the success toast
            // right away.
            ConnectSocketUtlis.send("DMD_CLE")
            ToastUtil.showMsg(resources.getString(R.string.st_Sent_successfully))
        }
        val restoreFactorySettingsLayout=requireView().findViewById<RelativeLayout>(R.id.rl_restore_factory_settings)
        restoreFactorySettingsLayout.clicks {
            // This also sends immediately on click and does not relaunch MainActivity.
            ConnectSocketUtlis.send("DMD_RST")
            ToastUtil.showMsg(resources.getString(R.string.st_Sent_successfully))
        }
        val testGuideLayout=requireView().findViewById<RelativeLayout>(R.id.rl_instructions)
        testGuideLayout.clicks {
            startActivity(Intent(mContext,TestActivity::class.java))
        }
    }
    /**
     * Relaunches MainActivity as the only activity, so screens are rebuilt with the current locale
     * and the current connection state.
     */
    fun goTOMainActivity(){
        val intent =  Intent(mContext,MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // CLEAR_TASK only takes effect together with NEW_TASK; combined, they remove every
        // existing activity in the task before MainActivity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        // This is called on mContext, so the fade animations apply to this transition in place of
        // the default one.
        mContext.overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out)
    }

}
