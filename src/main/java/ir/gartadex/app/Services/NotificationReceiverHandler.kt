/*
 * Handles a OneSignal notification that arrives while the app runs. When its additional data
 * carries a non-empty message_id, it clears the tray if the Chat screen is active. It then
 * rebroadcasts the id in-process under the action pushNotification, so any screen registered for
 * that action can react.
 */
package ir.gartadex.app.Services

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

import com.onesignal.OSNotification
import com.onesignal.OneSignal

import ir.gartadex.app.Activity.Chat

class NotificationReceiverHandler(internal var context: Context) : OneSignal.NotificationReceivedHandler {

    companion object {
        var status = ""
        var request_id = 0
    }

    override fun notificationReceived(osNotification: OSNotification) {
        val data = osNotification.payload
        val additionalData = data.additionalData
        Log.d("Darian", "ok")
        if (additionalData != null) {
            val messageId = additionalData.optString("message_id")
            if (messageId != null && messageId != "") {
                if (Chat.isActive) {
                    OneSignal.clearOneSignalNotifications()
                }
                val intent = Intent("pushNotification")
                intent.putExtra("message_id", messageId)
                Log.d("Darian", messageId)
                // Only receivers registered on this same LocalBroadcastManager instance see the
                // broadcast, not other apps.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    }
}
