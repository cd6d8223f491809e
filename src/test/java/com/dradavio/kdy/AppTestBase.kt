/*
 * Base class for Robolectric tests that drive the app's screens and its link to the controller's
 * Wi-Fi module. After each test it tears down every activity started through start, the module
 * socket singleton, and the module.host and module.port properties that point the app at a peer. A
 * typical test creates a ModulePeer, which sets those properties, then calls linkedMain and uses
 * frame, tap and the dialog helpers. Throughout, idleUntil pumps the main looper while the socket
 * threads work in real time.
 */
package com.dradavio.kdy

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alvirex.xrynty.common.utils.ViewClickDelay
import com.dradavio.kdy.common.event.MessageEvent
import com.dradavio.kdy.common.utils.ConnectSocketUtlis
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.io.BufferedReader
import java.io.PrintWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Starts screens as the app does and cleans up what outlives a test: activities (their EventBus
 * registrations) and the module link.
 */
abstract class AppTestBase {
    /**
     * Holds every controller from start, in start order, so cleanUp can tear them down newest
     * first.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun resetClickRecord() {
        // Clears the shared double-tap guard so a tap from an earlier test cannot swallow this
        // test's first tap.
        ViewClickDelay.hash = 0
    }

    @After
    fun cleanUp() {
        // Ends the link and drops the singleton, so the next test's connectSocket opens a fresh
        // one.
        ConnectSocketUtlis.mConnectSocket?.showdown()
        ConnectSocketUtlis.mConnectSocket = null
        // runCatching keeps one activity that is already finished or destroyed from stopping the
        // teardown of the rest.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        System.clearProperty("module.host")
        System.clearProperty("module.port")
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    /** Starts the manifest's launcher activity as the system does. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Points the app at a local port where nothing listens. */
    fun pointAtClosedPort() {
        // Binding port 0 picks a free port, and use closes it again before the app tries it.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("module.host", "127.0.0.1")
        System.setProperty("module.port", port.toString())
    }

    /** MainActivity with a module link to the peer created last, once the link is up or has failed. */
    fun linkedMain(): MainActivity {
        val main = start(MainActivity::class.java)
        ConnectSocketUtlis.connectSocket(main, main.mMessageHandler, "\"KDY-1\"", false)
        // Returns as soon as isOnLine holds any value, so callers see either "connected" or
        // "disconnected" and must check which.
        idleUntil { main.isOnLine != null }
        return main
    }

    /** Starts the activity that activity last asked for. */
    fun startNext(activity: Activity): Activity {
        // nextStartedActivity removes the intent from the shadow's queue, so each intent can be
        // started only once.
        val intent = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Runs the main looper until condition holds, at most about five seconds. */
    fun idleUntil(condition: () -> Boolean) {
        // Runs 500 rounds of idling plus a 10 ms sleep. On timeout it returns silently and leaves
        // the caller's assertions to fail.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    /** Sends line from peer and runs the main looper until the app has handed it to the screens. */
    fun frame(peer: ModulePeer, line: String) {
        val watcher = FrameWatcher()
        // Registered before the line is sent, so a delivery cannot be missed between the send and
        // the wait.
        EventBus.getDefault().register(watcher)
        peer.sendLine(line)
        idleUntil { line in watcher.lines }
        EventBus.getDefault().unregister(watcher)
    }

    class FrameWatcher {
        val lines = ArrayList<String?>()

        /**
         * Delivered on the main thread, which idleUntil runs by idling the main looper.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: MessageEvent) {
            lines.add(event.msg)
        }
    }

    /** Puts Robolectric's Wi-Fi into state on network ssid and lets the system's broadcast out. */
    fun wifiState(ssid: String, state: NetworkInfo.State) {
        val app = RuntimeEnvironment.getApplication()
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        // Both enums share names such as CONNECTED; a state whose name DetailedState lacks makes
        // valueOf throw.
        val detailed = NetworkInfo.DetailedState.valueOf(state.name)
        val network = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state)
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps view as a user would, past the double-tap guard. */
    fun tap(view: View) {
        // Reset before each tap, so repeated taps on one view, as the tests make, are not dropped
        // as double taps.
        ViewClickDelay.hash = 0
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The message of the last dialog shown. */
    fun tip(): String =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Taps item index of the menu shown last. */
    fun chooseMenuItem(index: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView!!.performItemClick(null, index, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of view and its visible children. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        // Walks depth first in child order; a hidden group hides its whole subtree.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A loopback peer playing the controller's Wi-Fi module; the app is pointed at it. */
    class ModulePeer : AutoCloseable {
        /**
         * Port 0 takes any free port, and a backlog of 1 with a single accept means only one app
         * connection is served.
         */
        private val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        private var socket: Socket? = null
        private var out: PrintWriter? = null
        val received = LinkedBlockingQueue<String>()

        init {
            System.setProperty("module.host", "127.0.0.1")
            System.setProperty("module.port", server.localPort.toString())
            Thread {
                runCatching {
                    val s = server.accept()
                    socket = s
                    out = PrintWriter(s.getOutputStream(), true)
                    val reader: BufferedReader = s.getInputStream().bufferedReader()
                    // readLine returns null at end of stream, which ends the loop; runCatching
                    // swallows the exception a closed socket raises.
                    while (true) received.add(reader.readLine() ?: break)
                }
            }.start()
        }

        fun sendLine(line: String) {
            for (i in 0 until 500) {
                // Waits up to about five seconds for the app to connect, and after that drops the
                // line without error. Lines end in CRLF.
                out?.let { it.print(line + "\r\n"); it.flush(); return }
                Thread.sleep(10)
            }
        }

        fun nextCommand(): String? = received.poll(5, TimeUnit.SECONDS)

        override fun close() {
            // Closing the accepted socket ends the app's link from the peer's side.
            socket?.close()
            server.close()
        }
    }
}
