/*
 * Shows and edits battery and load settings: getSP reads the stored strings from
 * SharePreferenceUtil into fields, setData renders them, and the click handlers edit them through
 * a bottom menu and two popup windows. Each confirmed edit updates the fields and labels here and
 * passes a command string to ConnectSocketUtlis.send; nothing in this class writes the preferences
 * back. Any MessageEvent delivered on the main thread repeats getSP and setData, so labels follow
 * whatever the preferences hold by then. The shared flag ConnectSocketUtlis.isSetSwitch, set by
 * the load switch handler, stops getSP from overwriting load_switch with the stored value.
 */
package com.dradavio.kdy.ui.setting

import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dradavio.kdy.R
import com.dradavio.kdy.common.base.BaseActivity
import com.dradavio.kdy.common.base.BaseFragment
import com.dradavio.kdy.common.event.MessageEvent
import com.dradavio.kdy.common.utils.ConnectSocketUtlis
import com.dradavio.kdy.common.utils.CustomPopWindow
import com.dradavio.kdy.common.utils.LogUtil
import com.dradavio.kdy.common.utils.SharePreferenceUtil
import com.dradavio.kdy.common.utils.ToastUtil
import com.dradavio.kdy.common.utils.Util
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.kongzue.dialog.v3.BottomMenu
import com.alvirex.xrynty.common.utils.clicks
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.DecimalFormat

/**
 * Single screen whose state lives in the nullable String fields below; the popups read them to
 * pick ranges and write them back on confirm.
 */
class SettingActivity : BaseActivity() {

    /**
     * Views are looked up lazily on first access, so they must not be touched before the layout
     * named by getLayoutResID has been set on the activity.
     */
    private val tv_main_title by lazy { findViewById<TextView>(R.id.tv_main_title) }
    private val back by lazy { findViewById<RelativeLayout>(R.id.back) }
    private val rl_float_charge_voltage by lazy { findViewById<RelativeLayout>(R.id.rl_float_charge_voltage) }
    private val rl_discharge_recovery_voltage by lazy { findViewById<RelativeLayout>(R.id.rl_discharge_recovery_voltage) }
    private val rl_discharge_cutoff_voltage by lazy { findViewById<RelativeLayout>(R.id.rl_discharge_cutoff_voltage) }
    private val rl_battery_type by lazy { findViewById<RelativeLayout>(R.id.rl_battery_type) }
    private val rl_load_working_mode by lazy { findViewById<RelativeLayout>(R.id.rl_load_working_mode) }
    private val rl_load_switch by lazy { findViewById<RelativeLayout>(R.id.rl_load_switch) }
    private val tv_float_charge_voltage by lazy { findViewById<TextView>(R.id.tv_float_charge_voltage) }
    private val tv_discharge_recovery_voltage by lazy { findViewById<TextView>(R.id.tv_discharge_recovery_voltage) }
    private val tv_discharge_cutoff_voltage by lazy { findViewById<TextView>(R.id.tv_discharge_cutoff_voltage) }
    private val tv_battery_type by lazy { findViewById<TextView>(R.id.tv_battery_type) }
    private val tx_load_working_mode by lazy { findViewById<TextView>(R.id.tx_load_working_mode) }
    private val iv_load_switch by lazy { findViewById<ImageView>(R.id.iv_load_switch) }

    /**
     * Raw strings as stored: voltage is compared against "12V", "24V" and "48V", type against
     * "B1", "B2" and "B3", and load_switch against "L1" and "L0"; set_load_switch is written only
     * by the load switch handler.
     */
    var voltage: String? = null
    var battery_level: String? = null
    var type: String? = null
    var float_charge_voltage: String? = null  //浮充电压
    var discharge_recovery_voltage: String? = null  //放电恢复电压
    var discharge_cutoff_voltage: String? = null  //放电截止电压
    var working_mode: String? = null
    var load_switch: String? = null
    var set_load_switch: String? = null
    var solar_state: String? = null
    /**
     * Derived in getSP from working_mode through Util.setWorkMode and used as the starting value
     * of the working mode popup.
     */
    var working_hour: String? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_setting
    }

    override fun initBuild(): Int {
        return 1
    }

    override fun initView() {
        super.initView()
        tv_main_title.setText(R.string.st_setting)

        // getSP may skip load_switch while isSetSwitch is true, but the next line reads it from
        // the preferences anyway, so the first render always uses the stored value.
        getSP()
        load_switch = SharePreferenceUtil.getInstance(this).readStringFromSharePreference("load_switch")

        setData()
    }

    private fun getSP() {
        voltage = SharePreferenceUtil.getInstance(this).readStringFromSharePreference("system_voltage")
        // battery_level and solar_state are read through BaseFragment.mContext rather than this
        // activity.
        battery_level = SharePreferenceUtil.getInstance(BaseFragment.mContext).readStringFromSharePreference("battery_level")
        type = SharePreferenceUtil.getInstance(this).readStringFromSharePreference("battery_type")
        float_charge_voltage = SharePreferenceUtil.getInstance(this).readStringFromSharePreference("float_voltage")
        discharge_recovery_voltage = SharePreferenceUtil.getInstance(this).readStringFromSharePreference("recovery_voltage")
        discharge_cutoff_voltage = SharePreferenceUtil.getInstance(this).readStringFromSharePreference("cutoff_voltage")
        working_mode = SharePreferenceUtil.getInstance(this).readStringFromSharePreference("working_mode")
        // Once the load switch handler has set isSetSwitch, later reloads keep the in-memory
        // load_switch instead of the stored one.
        if (!ConnectSocketUtlis.isSetSwitch) {
            load_switch = SharePreferenceUtil.getInstance(this).readStringFromSharePreference("load_switch")
        }
        solar_state = SharePreferenceUtil.getInstance(BaseFragment.mContext).readStringFromSharePreference("solar_state")
        working_hour = Util.setWorkMode(working_mode)
    }

    /**
     * Labels get a "V" suffix appended to the raw string, e.g. "13.8" shows as "13.8V"; setValue
     * later reads these labels back to build its command.
     */
    private fun setData() {
        tv_float_charge_voltage.text = float_charge_voltage + "V"
        tv_discharge_recovery_voltage.text = discharge_recovery_voltage + "V"
        tv_discharge_cutoff_voltage.text = discharge_cutoff_voltage + "V"
        // A type other than B1, B2 or B3 leaves the battery type label as it was.
        when (type) {
            "B1" -> tv_battery_type.text = resources.getString(R.string.st_Lead_acid_battery)
            "B2" -> tv_battery_type.text = resources.getString(R.string.st_Ternary_lithium_battery)
            "B3" -> tv_battery_type.text = resources.getString(R.string.st_Lithium_iron_phosphate_Battery)
        }
        tx_load_working_mode.text = "${Util.setWorkMode(working_mode)}" + resources.getString(R.string.st_hour)
        LogUtil.e("load_switch", "load_switch" + load_switch)
        // A battery_level of "0" forces the closed icon whatever load_switch holds; with any other
        // level and a load_switch that is neither "L1" nor "L0", the icon is left unchanged.
        if ("0" == battery_level) {
            iv_load_switch.background = resources.getDrawable(R.drawable.icon_close)
        } else if ("L1" == load_switch) {
            iv_load_switch.background = resources.getDrawable(R.drawable.icon_open)
        } else if ("L0" == load_switch) {
            iv_load_switch.background = resources.getDrawable(R.drawable.icon_close)
        }
    }

    /**
     * EventBus calls this on the main thread for any MessageEvent; the message content is only
     * logged, and the whole screen is reloaded from preferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(messageEvent: MessageEvent?) {// 在ui线程执行
        LogUtil.e("MessageEvent", "MessageEvent" + messageEvent?.msg)
        getSP()
        setData()
    }

    override fun setOnClick() {
        super.setOnClick()
        back.clicks {
            killSelf()
        }
        // Float charge voltage is adjustable only for type "B1"; every other type gets a tip
        // dialog instead of the popup.
        rl_float_charge_voltage.clicks {
            //浮充电压
            if (type == "B1") {
                showSettingPopwindow(rl_float_charge_voltage)
            } else {
                showTipDialog(resources.getString(R.string.st_The_battery_type_cannot_be_adjusted))
            }
        }
        rl_discharge_recovery_voltage.clicks {
            //放电恢复电压
            showSettingPopwindow(rl_discharge_recovery_voltage)
        }
        rl_discharge_cutoff_voltage.clicks {
            //放电截止电压
            showSettingPopwindow(rl_discharge_cutoff_voltage)
        }
        rl_battery_type.clicks {
            //蓄电池类型
            BottomMenu.show(this, arrayOf(resources.getString(R.string.st_Ternary_lithium_battery), resources.getString(R.string.st_Lithium_iron_phosphate_Battery), resources.getString(R.string.st_Lead_acid_battery))) {
                    text, index ->
                tv_battery_type.text = text
                when (index) {
                //"B2" 三元锂电池, "B3" 磷酸铁锂电池, "B1" 铅酸电池
                    0 -> {
                        type = "B2"
                        // Command format is DMD_SYS_{voltage}_{type}_L{working_mode}, e.g. voltage
                        // "12V", type B2 and working_mode "08" give "DMD_SYS_12V_B2_L08"; the same
                        // format is sent by the working mode popup.
                        ConnectSocketUtlis.send("DMD_SYS_${voltage}_B2_L${working_mode}")
                    }
                    1 -> {
                        type = "B3"
                        ConnectSocketUtlis.send("DMD_SYS_${voltage}_B3_L${working_mode}")
                    }
                    2 -> {
                        type = "B1"
                        ConnectSocketUtlis.send("DMD_SYS_${voltage}_B1_L${working_mode}")
                    }
                }
                // The success toast is shown right after the send call, whatever index was picked.
                ToastUtil.showMsg(resources.getString(R.string.st_Set_successfully))
            }.setTitle(resources.getString(R.string.st_battery_type))
        }
        rl_load_working_mode.clicks {
            //负载工作模式
            showWorkingModePopwindow(rl_load_working_mode)
        }
        // Manual load switching is refused while battery_level is "0" and is allowed only when
        // working_mode is exactly "24"; any other mode shows a tip instead.
        rl_load_switch.clicks {
            if ("0" == battery_level) {
                iv_load_switch.background = resources.getDrawable(R.drawable.icon_close)
                showTipDialog(resources.getString(R.string.st_The_battery_is_low))
                return@clicks
            }
            if ("24" == working_mode) {
                // Toggles from the current load_switch: "L1" sends ..._L0 with the closed icon,
                // "L0" sends ..._L1 with the open icon, each prefixed by DMD_STA_ and solar_state.
                // Any other value sends nothing, and set_load_switch keeps what it held before.
                when (load_switch) {
                    "L1" -> {
                        set_load_switch = "L0"
                        iv_load_switch.background = resources.getDrawable(R.drawable.icon_close)
                        ConnectSocketUtlis.send("DMD_STA_${solar_state}_L0")
                    }
                    "L0" -> {
                        set_load_switch = "L1"
                        iv_load_switch.background = resources.getDrawable(R.drawable.icon_open)
                        ConnectSocketUtlis.send("DMD_STA_${solar_state}_L1")
                    }
                }
                // Setting the shared flag makes later getSP calls keep this new load_switch
                // instead of reloading the stored one.
                ConnectSocketUtlis.isSetSwitch = true
                load_switch = set_load_switch
                showLoading()
                // The loading indicator is dismissed after a fixed 1000 ms; nothing here waits for
                // a reply to the command.
                Handler().postDelayed({ dismisssLoading()
                }, 1000)

            } else {
                showTipDialog(resources.getString(R.string.st_The_operation_mode_is_24_hours))
            }
        }
    }

    /**
     * Holds whichever popup was built last; both popup builders assign it before showing, and
     * their confirm and cancel handlers dismiss through it.
     */
    lateinit var popWindow: CustomPopWindow
    /**
     * Builds one voltage popup for the row passed as v; the same row is passed on to setValue,
     * which uses it to decide which field and label to update.
     */
    private fun showSettingPopwindow(v: View) {
        val contentView: View = View.inflate(this, R.layout.pop_voltage_setting, null)
        val title = contentView.findViewById<TextView>(R.id.title)
        val value = contentView.findViewById<EditText>(R.id.value)
        val seek_bar = contentView.findViewById<RangeSeekBar>(R.id.seek_bar)
        val value_min = contentView.findViewById<TextView>(R.id.value_min)
        val value_max = contentView.findViewById<TextView>(R.id.value_max)
        val confirm = contentView.findViewById<TextView>(R.id.confirm)
        val cancel = contentView.findViewById<TextView>(R.id.cancel)
        // min and max mirror the seek bar range chosen below and are what confirm checks against.
        // If voltage or type matches no branch, both stay 0.0 and the seek bar keeps its layout
        // range, so confirm then rejects any value above 0.
        var min = 0.0f
        var max = 0.0f
        value.setSelection(value.length())
        seek_bar?.setIndicatorTextDecimalFormat("0.0")
        // Float charge ranges depend only on the system voltage, e.g. "24V" gives 26 to 30 V; the
        // other two rows also depend on battery type.
        if (v == rl_float_charge_voltage) {
            title.setText(R.string.st_float_charge_voltage)  //浮充电压
            value.setText("${float_charge_voltage}")
            when (voltage) {
                "12V" -> {
                    seek_bar.setRange(13.0f, 15.0f)
                    value_min.setText("13V")
                    value_max.setText("15V")
                    min = 13f
                    max = 15f
                }
                "24V" -> {
                    seek_bar.setRange(26.0f, 30.0f)
                    value_min.setText("26V")
                    value_max.setText("30V")
                    min = 26f
                    max = 30f
                }
                "48V" -> {
                    seek_bar.setRange(52.0f, 60.0f)
                    value_min.setText("52V")
                    value_max.setText("60V")
                    min = 52f
                    max = 60f
                }
            }
            // The seek bar starts at the current stored value once its range is set; the text
            // field was already filled with the same string above.
            float_charge_voltage?.let { seek_bar.setProgress(it.toFloat()) }
        } else if (v == rl_discharge_recovery_voltage) { //放电恢复电压
            title.setText(R.string.st_discharge_recovery_voltage)
            value.setText("${discharge_recovery_voltage}")
            // Recovery range is chosen by type first and voltage second, e.g. type "B3" with "12V"
            // gives 12.5 to 13.5 V.
            when (type) {
                "B1" -> {//铅酸电池 B1
                    when (voltage) {
                        "12V" -> {
                            seek_bar.setRange(11.5f, 13.0f)
                            value_min.setText("11.5V")
                            value_max.setText("13V")
                            min = 11.5F
                            max = 13.0F
                        }
                        "24V" -> {
                            seek_bar.setRange(23.0f, 26.0f)
                            value_min.setText("23V")
                            value_max.setText("26V")
                            min = 23.0F
                            max = 26.0F
                        }
                        "48V" -> {
                            seek_bar.setRange(46.0f, 52.0f)
                            value_min.setText("46V")
                            value_max.setText("52V")
                            min = 46.0F
                            max = 52.0F
                        }
                    }
                }
                "B2" -> {//三元锂电池 B2
                    when (voltage) {
                        "12V" -> {
                            seek_bar.setRange(10.5f, 11.7f)
                            value_min.setText("10.5V")
                            value_max.setText("11.7V")
                            min = 10.5F
                            max = 11.7F
                        }
                        "24V" -> {
                            seek_bar.setRange(24.5f, 27.3f)
                            value_min.setText("24.5V")
                            value_max.setText("27.3V")
                            min = 24.5F
                            max = 27.3F
                        }
                        "48V" -> {
                            seek_bar.setRange(45.4f, 50.7f)
                            value_min.setText("45.4V")
                            value_max.setText("50.7V")
                            min = 45.4F
                            max = 50.74F
                        }
                    }
                }
                "B3" -> {//磷酸铁锂电池
                    when (voltage) {
                        "12V" -> {
                            seek_bar.setRange(12.5f, 13.5f)
                            value_min.setText("12.5V")
                            value_max.setText("13.5V")
                            min = 12.5F
                            max = 13.5F
                        }
                        "24V" -> {
                            seek_bar.setRange(25.0f, 27.0f)
                            value_min.setText("25V")
                            value_max.setText("27V")
                            min = 25.0F
                            max = 27.0F
                        }
                        "48V" -> {
                            seek_bar.setRange(50.0f, 54.0f)
                            value_min.setText("50V")
                            value_max.setText("54V")
                            min = 50.0F
                            max = 54.0F
                        }
                    }
                }
            }
            discharge_recovery_voltage?.let { seek_bar.setProgress(it.toFloat()) }
        } else if (v == rl_discharge_cutoff_voltage) { //放电截止电压
            title.setText(R.string.st_discharge_cutoff_voltage)
            value.setText("${discharge_cutoff_voltage}")
            // Cutoff range is chosen the same way, e.g. type "B1" with "48V" gives 38 to 44 V.
            when (type) {
                "B1" -> {//铅酸电池 B1
                    when (voltage) {
                        "12V" -> {
                            seek_bar.setRange(9.5f, 11.0f)
                            value_min.setText("9.5V")
                            value_max.setText("11V")
                            min = 9.5F
                            max = 11.0F
                        }
                        "24V" -> {
                            seek_bar.setRange(19.0f, 22.0f)
                            value_min.setText("19V")
                            value_max.setText("22V")
                            min = 19.0F
                            max = 22.0F
                        }
                        "48V" -> {
                            seek_bar.setRange(38.0f, 44.0f)
                            value_min.setText("38V")
                            value_max.setText("44V")
                            min = 38.0F
                            max = 44.0F
                        }
                    }
                }
                "B2" -> {//三元锂电池 B2
                    when (voltage) {
                        "12V" -> {
                            seek_bar.setRange(9.0f, 10.5f)
                            value_min.setText("9V")
                            value_max.setText("10.5V")
                            min = 9.0F
                            max = 10.5F
                        }
                        "24V" -> {
                            seek_bar.setRange(21.0f, 24.5f)
                            value_min.setText("21V")
                            value_max.setText("24.5V")
                            min = 21.0f
                            max = 24.5f
                        }
                        "48V" -> {
                            seek_bar.setRange(39.0f, 45.4f)
                            value_min.setText("39V")
                            value_max.setText("45.4V")
                            min = 39.0f
                            max = 45.4f
                        }
                    }
                }
                "B3" -> {//磷酸铁锂电池 B3
                    when (voltage) {
                        "12V" -> {
                            seek_bar.setRange(11.8f, 12.5f)
                            value_min.setText("11.8V")
                            value_max.setText("12.5V")
                            min = 11.8f
                            max = 12.5f
                        }
                        "24V" -> {
                            seek_bar.setRange(23.6f, 25.0f)
                            value_min.setText("23.6V")
                            value_max.setText("25V")
                            min = 23.6f
                            max = 25.0f
                        }
                        "48V" -> {
                            seek_bar.setRange(47.2f, 50.0f)
                            value_min.setText("47.2V")
                            value_max.setText("50V")
                            min = 47.2f
                            max = 50.0f
                        }
                    }
                }
            }
            discharge_cutoff_voltage?.let { seek_bar.setProgress(it.toFloat()) }
        }
        Util.saveDecimal(value, 1)
        // Each seek bar change writes the left thumb value with one decimal, e.g. 13.44 becomes
        // "13.4", and moves the cursor to the end of the field.
        seek_bar?.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                value.setText(DecimalFormat("0.0").format(leftValue))
                value.setSelection(value.length())
            }

            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}
            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}
        })
        // Checks run in order: empty field, below min, above max; only a value inside [min, max]
        // reaches setValue, and the popup stays open after a rejection.
        confirm.clicks {
            if (value.text.isEmpty()) {
                showTipDialog(resources.getString(R.string.st_value_cannot_be_empty))
                return@clicks
            }
            if (min > value.text.toString().toFloat()) {
                showTipDialog(resources.getString(R.string.st_cannot_be_greater_than_the_minimum_value))
                return@clicks
            }
            if (max < value.text.toString().toFloat()) {
                showTipDialog(resources.getString(R.string.st_cannot_be_greater_than_the_maximum_value))
                return@clicks
            }
            LogUtil.v("value", "value:" + value.text.toString())
            val stringBuffer = StringBuffer(value.text.toString())
            LogUtil.v("StringBuffer", "StringBuffer:" + stringBuffer.last())
            // Pads the text to one decimal: "13." becomes "13.0" and "13" or "9" (length at most
            // 2) become "13.0" or "9.0", while "13.5" passes unchanged.
            if ('.' == stringBuffer.last()) {
                LogUtil.v("StringBuffer", "StringBuffer:" + stringBuffer.last())
                stringBuffer.append("0")
            } else if (stringBuffer.length <= 2) {
                stringBuffer.append(".0")
            }
            setValue(v, "$stringBuffer")
            popWindow.dissmiss()
        }
        cancel.clicks {
            popWindow.dissmiss()
        }
        popWindow = CustomPopWindow.PopupWindowBuilder(this)
            .setView(contentView)
            .enableBackgroundDark(true)
            .enableOutsideTouchableDissmiss(true)
            .create()
        popWindow.showAtLocation(v, Gravity.CENTER, 0, 0)
    }

    /**
     * Updates the field and label for the row that opened the popup, then sends all three voltages
     * together as DMD_VOL_{float}_{recovery}_{cutoff}.
     */
    private fun setValue(v: View, s: String) {
        if (v == rl_float_charge_voltage) { //浮充电压
            tv_float_charge_voltage.text = "${s}V"
            float_charge_voltage = s
        } else if (v == rl_discharge_recovery_voltage) { //放电恢复电压
            tv_discharge_recovery_voltage.text = "${s}V"
            discharge_recovery_voltage = s
        } else if (v == rl_discharge_cutoff_voltage) { //放电截止电压
            tv_discharge_cutoff_voltage.text = "${s}V"
            discharge_cutoff_voltage = s
        }
        // The other two values come from their current labels through Util.getSendValue, so the
        // labels must already hold the latest values; that is why the label is written before this
        // call.
        ConnectSocketUtlis.send("DMD_VOL_${Util.getSendValue(tv_float_charge_voltage.text.toString())}_${Util.getSendValue(tv_discharge_recovery_voltage.text.toString())}_${Util.getSendValue(tv_discharge_cutoff_voltage.text.toString())}")
        ToastUtil.showMsg(resources.getString(R.string.st_Set_successfully))
    }

    /**
     * Integer hour picker from 0 to 24 for the load working mode; its result is sent with the same
     * DMD_SYS format as the battery type menu.
     */
    private fun showWorkingModePopwindow(v: View) {
        val contentView: View = View.inflate(this, R.layout.pop_working_mode, null)
        val title = contentView.findViewById<TextView>(R.id.title)
        val hour = contentView.findViewById<EditText>(R.id.hour)
        val seek_bar = contentView.findViewById<RangeSeekBar>(R.id.seek_bar)
        val confirm = contentView.findViewById<TextView>(R.id.confirm)
        val cancel = contentView.findViewById<TextView>(R.id.cancel)

        hour.setText(working_hour)
        seek_bar?.setIndicatorTextDecimalFormat("0")
        seek_bar?.setRange(0f, 24f)
        // working_hour is null until getSP has run; in that case the seek bar keeps its default
        // position.
        working_hour?.let { seek_bar?.setProgress(it.toFloat()) }
        title.setText(R.string.st_load_working_mode)
        seek_bar?.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                // Formats the left thumb value with no decimals, e.g. 7.4 becomes "7".
                hour.setText(DecimalFormat("0").format(leftValue))
            }

            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {

            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {

            }
        })
        Util.saveDecimal(hour, 0)
        confirm.clicks {
            if (hour.text.isEmpty()) {
                showTipDialog(resources.getString(R.string.st_value_cannot_be_empty))
                return@clicks
            }
            val stringBuffer = StringBuffer(hour.text.toString())
            LogUtil.v("StringBuffer", "StringBuffer:" + stringBuffer)
            // A trailing dot is dropped so the text parses as an integer, e.g. "8." becomes "8".
            if ('.' == stringBuffer.last()) {
                LogUtil.v("StringBuffer", "StringBuffer:" + stringBuffer.last())
                stringBuffer.deleteCharAt(stringBuffer.length - 1)
            }
            // working_hour is assigned before the range check, so a rejected value such as "30"
            // stays in working_hour after the tip dialog.
            working_hour = "$stringBuffer"
            if (working_hour!!.toInt() > 24) {
                showTipDialog(resources.getString(R.string.st_cannot_be_greater_than_the_maximum_value))
                return@clicks
            }
            tx_load_working_mode.text = "${working_hour}" + resources.getString(R.string.st_hour)
            // Single digits are padded to two characters, e.g. "8" becomes "08" and the command
            // ends in "_L08"; "24" here is what later enables the manual load switch.
            if (working_hour!!.length == 1) working_mode = "0" + working_hour else working_mode = working_hour

            ConnectSocketUtlis.send("DMD_SYS_${voltage}_${type}_L${working_mode}")
            ToastUtil.showMsg(resources.getString(R.string.st_Set_successfully))
            // The popup closes only after a successful send; the range rejection above returns
            // early and leaves it open.
            popWindow.dissmiss()

        }
        cancel.clicks {
            popWindow.dissmiss()
        }
        // Assigned before showing, so the confirm and cancel handlers above dismiss this popup.
        popWindow = CustomPopWindow.PopupWindowBuilder(this)
            .setView(contentView)
            .enableBackgroundDark(true)
            .enableOutsideTouchableDissmiss(true)
            .create()
        popWindow.showAtLocation(v, Gravity.CENTER, 0, 0)
    }
}
