/*
 * Shows the splash layout in portrait with an immersive status bar, then a delayed callback on the
 * handler opens MainActivity and finishes this screen.
 */
package com.dradavio.kdy.ui.splash

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.dradavio.kdy.MainActivity
import com.dradavio.kdy.R
import com.dradavio.kdy.common.utils.StatusBarUtils

class SplashActivity : AppCompatActivity() {
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        StatusBarUtils.setImmersiveStatusBar(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        //延迟1秒跳转
        handler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing takes the splash off the back stack, so Back from MainActivity does not
            // return here.
            finish()
        }, 1000)
    }

    override fun onDestroy() {
        // Passing null drops every pending callback, so leaving early never launches MainActivity
        // later.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
