/*
 * Tests the monitoring tab, the real-time pages and the settings screen against a ModulePeer. Each
 * test links MainActivity, feeds a status line built by status and waits for it with frame.
 * settings then taps the tab's setting row and starts the SettingActivity it asked for. Later
 * frames change single fields to check how pages and settings follow the module, and settings
 * changes are checked by the DMD_ commands the peer reads and by the values shown.
 */
package com.dradavio.kdy

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dradavio.kdy.ui.monitoring.MonitoringActivity
import com.dradavio.kdy.ui.monitoring.MonitoringFragment
import com.dradavio.kdy.ui.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonitoringAndSettingsTest : AppTestBase() {

    /**
     * Builds a status line in which only battery type, working mode, solar and load states and
     * level vary; the defaults give ModuleLinkTest's status line exactly.
     */
    private fun status(type: String = "B1", mode: String = "24", solar: String = "S1", load: String = "L1", level: String = "80") =
        "DMD_DAT_12V_${type}_${mode}_14.4_12.6_10.8_${solar}_${load}_12.8_${level}_3.2_1.5_15.0_20.0_25"

    /** MainActivity linked to peer, on the Monitoring tab, after the module's first status line. */
    private fun monitoringTab(peer: ModulePeer, line: String): MainActivity {
        val main = linkedMain()
        // frame returns only after the line has reached the screens, so its values exist before
        // any page opens.
        frame(peer, line)
        return main
    }

    private fun settings(peer: ModulePeer, line: String): SettingActivity {
        val main = monitoringTab(peer, line)
        tap(main.supportFragmentManager.fragments.filterIsInstance<MonitoringFragment>().single().requireView().findViewById(R.id.rl_setting))
        // The setting row only asks for the activity; startNext builds it from that intent.
        return startNext(main) as SettingActivity
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Opens the pop-up of row, types value and confirms. */
    private fun popUp(activity: SettingActivity, row: Int, field: Int, value: String) {
        tap(activity.findViewById(row))
        // The pop-ups are PopupWindows, not dialogs, so their content comes from the application
        // shadow's latest one.
        val content = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        content.findViewById<EditText>(field).setText(value)
        tap(content.findViewById(R.id.confirm))
    }

    @Test
    fun monitoringRowsOpenTheirScreens() {
        ModulePeer().use { peer ->
            val main = monitoringTab(peer, status())
            val tab = main.supportFragmentManager.fragments.filterIsInstance<MonitoringFragment>().single().requireView()
            // The plate, battery and load rows open MonitoringActivity on pages 0, 1 and 2 through
            // the POSITION extra.
            for ((row, page) in listOf(R.id.rl_solar_plate to 0, R.id.rl_solar_battery to 1, R.id.rl_solar_load to 2)) {
                tap(tab.findViewById(row))
                val next = shadowOf(main).nextStartedActivity
                assertEquals(MonitoringActivity::class.java.name, next.component!!.className)
                assertEquals(page, next.getIntExtra(MonitoringActivity.POSITION, -1))
            }
            tap(tab.findViewById(R.id.rl_setting))
            assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun realTimePagesShowStoredValuesWithUnitsAndFollowEachFrame() {
        ModulePeer().use { peer ->
            val main = monitoringTab(peer, status())
            tap(main.supportFragmentManager.fragments.filterIsInstance<MonitoringFragment>().single().requireView().findViewById(R.id.rl_solar_battery))
            val monitoring = startNext(main)
            // Values from the status line come back with units: A for currents, ah for charge
            // totals and V for voltage.
            assertEquals("3.2A", text(monitoring, R.id.tv_charging_current))
            assertEquals("15.0ah", text(monitoring, R.id.tv_cumulative_charge))
            assertEquals("12.8V", text(monitoring, R.id.tv_battery_voltage))
            // B1 is shown as lead-acid, and S1 and L1 as On.
            assertEquals("Lead-acid battery", text(monitoring, R.id.tv_battery_type))
            assertEquals(listOf("On", "On"), listOf(text(monitoring, R.id.tv_charging_state), text(monitoring, R.id.tv_discharge_state)))
            assertEquals("1.5A", text(monitoring, R.id.tv_load_current))
            assertEquals("20.0ah", text(monitoring, R.id.tv_cumulative_discharge))

            // B2 changes the type to ternary lithium, and S0 and L0 turn both states Off.
            frame(peer, status(type = "B2", solar = "S0", load = "L0"))
            assertEquals("Ternary lithium battery", text(monitoring, R.id.tv_battery_type))
            assertEquals(listOf("Off", "Off"), listOf(text(monitoring, R.id.tv_charging_state), text(monitoring, R.id.tv_discharge_state)))
            frame(peer, status(type = "B3"))
            assertEquals("Lithium iron phosphate battery", text(monitoring, R.id.tv_battery_type))
        }
    }

    @Test
    fun voltagePopUpsCheckTheRangeAndSendAllThreeVoltages() {
        ModulePeer().use { peer ->
            val setting = settings(peer, status())
            assertEquals(listOf("14.4V", "12.6V", "10.8V", "Lead-acid battery", "24h"),
                listOf(R.id.tv_float_charge_voltage, R.id.tv_discharge_recovery_voltage, R.id.tv_discharge_cutoff_voltage,
                    R.id.tv_battery_type, R.id.tx_load_working_mode).map { text(setting, it) })

            popUp(setting, R.id.rl_float_charge_voltage, R.id.value, "12.9")
            // 12.9 gets the minimum-value tip and 15.1 the maximum-value tip, while an empty field
            // gets its own tip.
            assertEquals(setting.getString(R.string.st_cannot_be_greater_than_the_minimum_value), tip())
            popUp(setting, R.id.rl_float_charge_voltage, R.id.value, "15.1")
            assertEquals(setting.getString(R.string.st_cannot_be_greater_than_the_maximum_value), tip())
            popUp(setting, R.id.rl_float_charge_voltage, R.id.value, "")
            assertEquals(setting.getString(R.string.st_value_cannot_be_empty), tip())

            popUp(setting, R.id.rl_float_charge_voltage, R.id.value, "13")
            // The typed 13 goes out with one decimal, together with the other two voltages
            // unchanged from the status line.
            assertEquals("DMD_VOL_13.0_12.6_10.8", peer.nextCommand())
            assertEquals("13.0V", text(setting, R.id.tv_float_charge_voltage))

            // After a B2 frame, the voltage rows refuse to open and show a tip instead.
            frame(peer, status(type = "B2"))
            tap(setting.findViewById(R.id.rl_float_charge_voltage))
            assertEquals(setting.getString(R.string.st_The_battery_type_cannot_be_adjusted), tip())
        }
    }

    @Test
    fun batteryTypeAndWorkingModeSendTheSystemCommand() {
        ModulePeer().use { peer ->
            val setting = settings(peer, status())
            tap(setting.findViewById(R.id.rl_battery_type))
            // Menu item 0 is B2; the command carries the system voltage, the new type and the
            // current working mode L24.
            chooseMenuItem(0)
            assertEquals("DMD_SYS_12V_B2_L24", peer.nextCommand())
            assertEquals("Ternary lithium battery", text(setting, R.id.tv_battery_type))

            // 25 hours is over the maximum; 5 is sent zero-padded as L05 and shown as 5h.
            popUp(setting, R.id.rl_load_working_mode, R.id.hour, "25")
            assertEquals(setting.getString(R.string.st_cannot_be_greater_than_the_maximum_value), tip())
            popUp(setting, R.id.rl_load_working_mode, R.id.hour, "5")
            assertEquals("DMD_SYS_12V_B2_L05", peer.nextCommand())
            assertEquals("5h", text(setting, R.id.tx_load_working_mode))
        }
    }

    @Test
    fun loadSwitchesOnlyIn24HourModeAndNotOnAnEmptyBattery() {
        ModulePeer().use { peer ->
            val setting = settings(peer, status(load = "L1"))
            val switch = setting.findViewById<View>(R.id.iv_load_switch)
            // The switch drawable shows L1 as open; a tap sends L0 with the solar state S1
            // unchanged and shows the closed icon.
            assertEquals(R.drawable.icon_open, shadowOf(switch.background).createdFromResId)
            tap(setting.findViewById(R.id.rl_load_switch))
            assertEquals("DMD_STA_S1_L0", peer.nextCommand())
            assertEquals(R.drawable.icon_close, shadowOf(switch.background).createdFromResId)

            // Mode 05 makes the load switch refuse to toggle, with a tip.
            frame(peer, status(mode = "05"))
            assertEquals("5h", text(setting, R.id.tx_load_working_mode))
            tap(setting.findViewById(R.id.rl_load_switch))
            assertEquals(setting.getString(R.string.st_The_operation_mode_is_24_hours), tip())
            // This frame carries mode 24 again, so the low level alone blocks the tap.
            frame(peer, status(level = "0"))
            tap(setting.findViewById(R.id.rl_load_switch))
            assertEquals(setting.getString(R.string.st_The_battery_is_low), tip())

            // The switch set here is kept over the stored L1, so the next tap turns the load on.
            frame(peer, status(load = "L1"))
            tap(setting.findViewById(R.id.rl_load_switch))
            assertEquals("DMD_STA_S1_L1", peer.nextCommand())
        }
    }
}
