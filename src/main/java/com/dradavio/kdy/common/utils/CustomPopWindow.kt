/*
 * PopupWindowBuilder fills in the settings of a private CustomPopWindow, and create builds the
 * PopupWindow from them. showAtLocation dims the host window first when asked to, and the dismiss
 * listener brightens it again however the popup closes.
 */
package com.dradavio.kdy.common.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A PopupWindow built by PopupWindowBuilder, optionally dimming the window behind it while shown.
 */
class CustomPopWindow private constructor(private val context: Context) {

    private var contentView: View? = null
    private var backgroundDark = false
    private var outsideTouchableDismiss = false
    private lateinit var popupWindow: PopupWindow

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        // An alpha of 0.5 fades the whole activity window behind the popup.
        if (backgroundDark) setWindowAlpha(0.5f)
        popupWindow.showAtLocation(parent, gravity, x, y)
        return this
    }

    fun dissmiss() {
        popupWindow.dismiss()
    }

    private fun setWindowAlpha(alpha: Float) {
        // A context that is not an Activity gives no window here, so nothing is dimmed or
        // restored.
        val window = (context as? Activity)?.window ?: return
        window.attributes = window.attributes.apply { this.alpha = alpha }
    }

    class PopupWindowBuilder(context: Context) {
        private val customPopWindow = CustomPopWindow(context)

        fun setView(view: View): PopupWindowBuilder {
            customPopWindow.contentView = view
            return this
        }

        fun enableBackgroundDark(dark: Boolean): PopupWindowBuilder {
            customPopWindow.backgroundDark = dark
            return this
        }

        fun enableOutsideTouchableDissmiss(dismiss: Boolean): PopupWindowBuilder {
            customPopWindow.outsideTouchableDismiss = dismiss
            return this
        }

        fun create(): CustomPopWindow {
            val pop = customPopWindow
            // Wraps its content; focusable true lets the popup take key and touch input, so Back
            // closes it.
            pop.popupWindow = PopupWindow(pop.contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
                // A background drawable is set so that touches outside the popup can dismiss it
                // when isOutsideTouchable is on.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                isOutsideTouchable = pop.outsideTouchableDismiss
                setOnDismissListener { if (pop.backgroundDark) pop.setWindowAlpha(1f) }
            }
            return pop
        }
    }
}
