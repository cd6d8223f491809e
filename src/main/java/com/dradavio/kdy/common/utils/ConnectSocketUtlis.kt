/*
 * Keeps at most one module link in mConnectSocket. connectSocket shuts down the previous link and
 * starts a ConnectSocket thread. That thread connects, reports its state to the handler, then
 * hands each line it reads to received until the stream ends or the socket closes. received stores
 * DMD_DAT_ fields through SharePreferenceUtil and posts every line. A command given to send
 * reaches the module only after connectSocket has run and the connection is up.
 */
package com.dradavio.kdy.common.utils

import android.content.Context
import android.os.Handler
import android.os.Message
import com.dradavio.kdy.common.ConstantValue
import com.dradavio.kdy.common.event.MessageEvent
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors

/**
 * The link to the controller's Wi-Fi module: a TCP socket to ConstantValue.IP, port 8080 (the JVM
 * system properties module.host and module.port point it elsewhere). Each status line's values are
 * stored under their ConstantValue keys, every line is posted as a MessageEvent, and the link's
 * state goes to the given Handler as "connected" or "disconnected".
 */
object ConnectSocketUtlis {

    /**
     * The fields of a DMD_DAT_ status line, in the order the module sends them.
     */
    private val STATUS_KEYS = arrayOf(
        ConstantValue.SYSTEM_VOLTAGE, ConstantValue.BATTERY_TYPE, ConstantValue.WORKING_MODE,
        ConstantValue.FLOAT_VOLTAGE, ConstantValue.RECOVERY_VOLTAGE, ConstantValue.CUTOFF_VOLTAGE,
        ConstantValue.SOLAR_STATE, ConstantValue.LOAD_SWITCH, ConstantValue.BATTERY_VOLTAGE,
        ConstantValue.BATTERY_LEVEL, ConstantValue.CURRENT_CURRENT, ConstantValue.LOAD_CURRENT,
        ConstantValue.CUMULATIVE_CHARGE, ConstantValue.CUMULATIVE_DISCHARGE, ConstantValue.BATTERY_TEMPERATURE
    )

    /**
     * Null until the first connectSocket; after that it always holds the latest link, even one
     * that has ended.
     */
    var mConnectSocket: ConnectSocket? = null

    /**
     * True once the load switch was set on the settings screen; a new link starts with the value
     * given to connectSocket.
     */
    var isSetSwitch = false

    /**
     * Replaces any earlier link with a new one to the module of network ssid.
     */
    fun connectSocket(context: Context, handler: Handler, ssid: String, isSetSwitch: Boolean) {
        // The old link is marked closed first, so its thread ends without reporting
        // "disconnected", which would otherwise make BaseActivity post MainEvent(0).
        mConnectSocket?.showdown()
        this.isSetSwitch = isSetSwitch
        LogUtil.e("ConnectSocket", "connect to the module of $ssid")
        mConnectSocket = ConnectSocket(context.applicationContext, handler).also { it.start() }
    }

    /**
     * Writes command and "\r\n" to the module, off the calling thread; nothing is sent without a link.
     */
    fun send(command: String) {
        mConnectSocket?.send(command)
    }

    private fun received(context: Context, line: String) {
        LogUtil.e("ConnectSocket", "received $line")
        val fields = line.split("_")
        // Example: a status line with 15 values splits into 17 parts, the first two being DMD and
        // DAT, so fields[2] goes to STATUS_KEYS[0]; any other prefix or count stores nothing.
        if (line.startsWith("DMD_DAT_") && fields.size == STATUS_KEYS.size + 2) {
            val preferences = SharePreferenceUtil.getInstance(context)
            for (i in STATUS_KEYS.indices) {
                preferences.writeStringToSharePreference(STATUS_KEYS[i], fields[i + 2])
            }
        }
        // Posted from the reading thread for every line, whether or not it was stored.
        EventBus.getDefault().post(MessageEvent(line))
    }

    class ConnectSocket(private val context: Context, private val handler: Handler) : Thread("ConnectSocket") {
        /**
         * A single writer thread keeps commands in call order and keeps writes off both the
         * caller's thread and the reading thread.
         */
        private val writer = Executors.newSingleThreadExecutor()
        @Volatile private var socket: Socket? = null
        @Volatile private var output: OutputStream? = null
        @Volatile private var closed = false

        override fun run() {
            try {
                val host = System.getProperty("module.host", ConstantValue.IP)
                val port = Integer.getInteger("module.port", 8080)
                val s = Socket()
                socket = s
                // Waits at most 5000 ms; a timeout or a refused connection throws IOException and
                // leads to the "disconnected" report below.
                s.connect(InetSocketAddress(host, port), 5000)
                output = s.getOutputStream()
                report("connected")
                val reader = s.getInputStream().bufferedReader()
                while (!closed) {
                    // readLine returns null at the end of the stream, which breaks the loop; when
                    // showdown closes the socket, readLine throws instead.
                    received(context, reader.readLine() ?: break)
                }
            } catch (e: IOException) {
                LogUtil.e("ConnectSocket", "link failed: $e")
            }
            // closed is already true only when showdown ran first, so a replaced or stopped link
            // stays silent; any other ending reports "disconnected" and releases the writer and
            // the socket.
            if (!closed) {
                report("disconnected")
                showdown()
            }
        }

        private fun report(state: String) {
            Message.obtain(handler, 0, state).sendToTarget()
        }

        fun send(command: String) {
            // After showdown the executor rejects new tasks, so the command is dropped here.
            if (writer.isShutdown) return
            writer.execute {
                try {
                    output?.apply {
                        write("$command\r\n".toByteArray())
                        flush()
                    }
                } catch (e: IOException) {
                    LogUtil.e("ConnectSocket", "send failed: $e")
                }
            }
        }

        /**
         * Closes the socket, which ends the reading thread, and stops the writer.
         */
        fun showdown() {
            // closed is set before the socket is closed, so run can tell this shutdown apart from
            // a dropped link; queued writes still run but fail once the socket is closed.
            closed = true
            writer.shutdown()
            try {
                socket?.close()
            } catch (e: IOException) {
                LogUtil.e("ConnectSocket", "close failed: $e")
            }
        }
    }
}
