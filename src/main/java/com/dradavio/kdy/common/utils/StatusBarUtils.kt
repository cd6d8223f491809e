/*
 * Makes the status bar transparent and lets the activity's layout extend beneath it.
 */
package com.dradavio.kdy.common.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtils {
    /**
     * Lays the content out under a transparent status bar.
     */
    fun setImmersiveStatusBar(activity: Activity) {
        val window = activity.window
        // statusBarColor takes effect only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // Assigning this replaces any flags set earlier.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
