/*
 * Routes a tapped OneSignal notification to a screen. With no additional data nothing opens. A
 * missing or empty message_id opens Login, and any other message_id opens Chat with that id passed
 * as the integer extra cid.
 */
package ir.gartadex.app.Services

import android.content.Context
import android.content.Intent

import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal

import ir.gartadex.app.Activity.Chat
import ir.gartadex.app.Activity.Login

class NotificationOpenedHandler constructor(private val context: Context) : OneSignal.NotificationOpenedHandler {
    override fun notificationOpened(result: OSNotificationOpenResult) {
        val additionalData = result.notification.payload.additionalData
        if (additionalData != null) {
            val messageId = additionalData.optString("message_id")
            if (messageId == null || messageId == "") {
                val openIntent = Intent(context, Login::class.java)
                // NEW_TASK lets startActivity work even when context is not an Activity, and
                // REORDER_TO_FRONT brings an existing Login instance forward instead of stacking a
                // new one.
                openIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(openIntent)
            } else {
                val openIntent = Intent(context, Chat::class.java)
                openIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                // message_id must be a decimal integer string, since anything else makes parseInt
                // throw NumberFormatException.
                openIntent.putExtra("cid", Integer.parseInt(messageId))
                context.startActivity(openIntent)
            }
        }
    }

}
