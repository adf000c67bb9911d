/*
 * Checks the in-app web page screen and three OneSignal hooks. Those hooks are the handler for
 * received notifications, the handler for opened notifications, and the manifest entry for the
 * extender service. `notification` wraps a JSON string, or no data at all, in an `OSNotification`
 * payload. This lets each test feed payloads that have a `message_id`, that lack one, or that
 * carry nothing. Results are read back through Robolectric shadows: local broadcasts once the main
 * looper idles, and started activities from the application's queue.
 */
package ir.gartadex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.webkit.WebView
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import ir.gartadex.app.Activity.Chat
import ir.gartadex.app.Activity.Login
import ir.gartadex.app.Activity.WebViewActivity
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Services.NotificationExtender
import ir.gartadex.app.Services.NotificationOpenedHandler
import ir.gartadex.app.Services.NotificationReceiverHandler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushAndPagesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A null argument leaves `additionalData` null rather than an empty object, which covers
     * pushes with no extra data.
     */
    private fun notification(data: String?) = OSNotification().apply {
        payload = OSNotificationPayload().apply { additionalData = data?.let { JSONObject(it) } }
    }

    @Test
    fun webPageShowsItsTitleAndUrl() {
        Api.server
        val url = Helper.brandmapUrl + "blog/post/about"
        // The page takes its address from the `url` extra and its heading from the `title` extra.
        val page = start(WebViewActivity::class.java, Intent().putExtra("url", url).putExtra("title", "درباره"))
        assertEquals("درباره", page.text(R.id.txtTitle))
        val web = page.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The test calls `onPageFinished` directly on the client the page registered. This is what
        // must hide the progress bar and show the web view.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals(View.GONE, page.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(View.VISIBLE, web.visibility)
    }

    @Test
    fun receivedPushWithAMessageIsBroadcast() {
        val got = ArrayList<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                got.add(intent.getStringExtra("message_id")!!)
            }
        }, IntentFilter("pushNotification"))
        // Of these three payloads, only the one with a `message_id` may reach the receiver. The
        // one without that key and the one without data must send nothing.
        NotificationReceiverHandler(app).notificationReceived(notification("""{"message_id":"7"}"""))
        NotificationReceiverHandler(app).notificationReceived(notification("""{"other":"1"}"""))
        NotificationReceiverHandler(app).notificationReceived(notification(null))
        // Local broadcasts are delivered through the main looper, so nothing reaches the receiver
        // until it idles.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("7"), got)
    }

    @Test
    fun openedPushGoesToChatOrLogin() {
        val handler = NotificationOpenedHandler(app)
        // The string `message_id` "4" must arrive at `Chat` as the int extra `cid` 4.
        handler.notificationOpened(OSNotificationOpenResult().apply { notification = notification("""{"message_id":"4"}""") })
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(Chat::class.java.name, chat.component!!.className)
        assertEquals(4, chat.getIntExtra("cid", 0))
        // An empty payload opens `Login`, while a payload with no data starts no activity at all.
        handler.notificationOpened(OSNotificationOpenResult().apply { notification = notification("{}") })
        assertEquals(Login::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        handler.notificationOpened(OSNotificationOpenResult().apply { notification = notification(null) })
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun extenderIsTheServiceOneSignalFinds() {
        // `resolveService` matches the OneSignal extender action against this package's manifest,
        // so the test fails if the service loses that intent filter.
        val found = app.packageManager.resolveService(Intent("com.onesignal.NotificationExtender").setPackage(app.packageName), 0)
        assertEquals(NotificationExtender::class.java.name, found!!.serviceInfo.name)
    }
}
