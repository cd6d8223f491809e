/*
 * Holds shared constants. Most are string keys naming stored settings or device readings such as
 * voltages, battery state, load and charge totals. IP holds a literal network address, and isHEX
 * is a compile-time flag set to false.
 */
package com.dradavio.kdy.common

object ConstantValue {

    const val CURRENT_CURRENT="current_current"
    const val CUTOFF_VOLTAGE="cutoff_voltage"
    const val FLOAT_VOLTAGE="float_voltage"
    const val RECOVERY_VOLTAGE="recovery_voltage"
    const val CUMULATIVE_CHARGE="cumulative_charge"
    const val CUMULATIVE_DISCHARGE="cumulative_discharge"
    const val NAME="name"
    const val PASSWORD="password"
    const val IP="192.168.4.1"
    /**
     * Being const, isHEX is inlined at each use, so changing it takes effect only when callers are
     * recompiled.
     */
    const val isHEX=false
    const val BATTERY_VOLTAGE="battery_voltage"
    const val BATTERY_LEVEL="battery_level"
    const val LOAD_SWITCH="load_switch"
    const val LOAD_CURRENT="load_current"
    const val SYSTEM_VOLTAGE="system_voltage"
    const val WORKING_MODE="working_mode"
    const val BATTERY_TEMPERATURE="battery_temperature"
    const val BATTERY_TYPE="battery_type"
    const val SOLAR_STATE="solar_state"
    const val MAC="mac"


}
