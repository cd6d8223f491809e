/*
 * Shows a short toast through BaseApp.getContext(); call it on the main thread.
 */
package com.dradavio.kdy.common.utils

import android.widget.Toast
import com.dradavio.kdy.common.base.BaseApp

object ToastUtil {
    fun showMsg(msg: String) {
        Toast.makeText(BaseApp.getContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
