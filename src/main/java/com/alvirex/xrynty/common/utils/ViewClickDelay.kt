/*
 * Debounces view clicks through one shared singleton holding the last clicked view's hash code and
 * time; clicks runs its action at once for a different view, or for the same view only after
 * SPACE_TIME milliseconds.
 */
package com.alvirex.xrynty.common.utils

import android.view.View

object ViewClickDelay {
    var hash:Int=0
    var lastClickTime:Long=0

    var SPACE_TIME: Long=1000L

}

fun View.clicks(clickAction: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (this@clicks.hashCode() != ViewClickDelay.hash) {
                ViewClickDelay.hash = this@clicks.hashCode()
                ViewClickDelay.lastClickTime = System.currentTimeMillis()
                clickAction()
            } else {
                // With SPACE_TIME 1000 and a last click at 5000 ms, a click at 5800 is dropped and
                // one at 6001 runs.
                if (System.currentTimeMillis() - ViewClickDelay.lastClickTime > ViewClickDelay.SPACE_TIME) {
                    ViewClickDelay.lastClickTime = System.currentTimeMillis()
                    clickAction()
                }
            }
        }
    })
}
