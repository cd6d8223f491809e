/*
 * Forwards a tag and a message to android.util.Log at error or verbose level.
 */
package com.dradavio.kdy.common.utils

import android.util.Log

object LogUtil {
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }
}
