/*
 * Turns connectivity broadcasts into listener callbacks. Listeners added with addListener are kept
 * in the order they were added. Each onReceive reads the active network once and then calls
 * exactly one of the two listener methods on every listener.
 */
package ir.gartadex.app.Broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Registered for CONNECTIVITY_ACTION. On each broadcast it checks whether the device is connected
 * and tells every listener.
 */
class NetworkStateReceiver : BroadcastReceiver() {

    private val listeners = ArrayList<NetworkStateReceiverListener>()

    /**
     * Adding the same listener twice makes it hear each broadcast twice, because the list does not
     * check for duplicates.
     */
    fun addListener(listener: NetworkStateReceiverListener) {
        listeners.add(listener)
    }

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as disconnected, so every listener gets networkUnavailable.
        val connected = manager.activeNetworkInfo?.isConnected == true
        for (listener in listeners) {
            if (connected) listener.networkAvailable() else listener.networkUnavailable()
        }
    }

    interface NetworkStateReceiverListener {
        fun networkAvailable()
        fun networkUnavailable()
    }
}
