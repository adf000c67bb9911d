/*
 * Robolectric tests for the favourites, chat, notification and user screens, run against the stub
 * server. They change its data directly through Api.server.store so that the app's next fetch
 * differs. They act as a person would, with long presses, popup entries, confirm dialogs,
 * pull-to-refresh and typing, and then poll with waitUntil. Api.broken blocks check that a failed
 * request leaves server data unchanged and leaves the screen usable.
 */
package ir.gartadex.app

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import ir.gartadex.app.Activity.Chat
import ir.gartadex.app.Activity.Main
import ir.gartadex.app.Activity.NotificationDetail
import ir.gartadex.app.Activity.Profile
import ir.gartadex.server.Conversation
import ir.gartadex.server.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    /** Pulls the page's list down, as a person refreshing it would. */
    private fun pull(page: View) = (android.support.v4.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(page.findViewById(R.id.refresh)) as android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /**
     * Presses the positive button of the newest dialog. The cast fails if that dialog is not a
     * MaterialDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()

    @Test
    fun favouritesListAndRemove() {
        val me = Api.existing()
        // Seeds one followed market and one liked product before Main starts, so each favourites
        // page counts 1.
        val market = Api.server.store.markets.first { it.id == 2 }
        val product = Api.server.store.products.first { it.id == 3 && it.market_id == 2 }
        market.followers.add(me.id)
        product.likers.add(me.id)
        val main = start(Main::class.java, signIn(me.mobile))
        val products = main.page(ir.gartadex.app.Fragment.Favorite.Product::class.java)
        val markets = main.page(ir.gartadex.app.Fragment.Favorite.Market::class.java)
        val productList = products.findViewById<RecyclerView>(R.id.productRecyclerView)
        waitUntil("the favourites") { productList.adapter != null && markets.findViewById<RecyclerView>(R.id.marketRecyclerView).adapter != null }
        assertEquals("1", products.text(R.id.totalFav))
        assertEquals("1", markets.text(R.id.totalFav))
        // Removals tried while both favourite endpoints fail must leave likers and followers
        // unchanged on the server. settleReplies makes sure the failures are handled before that
        // check.
        Api.broken("products/favorite/", "markets/favorite/") {
            productList.row(0).performLongClick()
            clickPopupItem(0)
            confirm()
            markets.findViewById<RecyclerView>(R.id.marketRecyclerView).row(0).performLongClick()
            clickPopupItem(0)
            confirm()
            settleReplies()
        }
        assertTrue(me.id in product.likers && me.id in market.followers)
        productList.row(0).performLongClick()
        clickPopupItem(0)
        confirm()
        // After a successful removal the counter drops to 0 and the empty-list message appears.
        waitUntil("the product to go") { products.text(R.id.totalFav) == "0" }
        assertEquals("محصولی در علاقه مندی های شما نیست", products.text(R.id.noFav))
        assertTrue(me.id !in product.likers)
        // Re-adding the like on the server and pulling to refresh must bring the row back and
        // clear the empty message.
        product.likers.add(me.id)
        pull(products)
        waitUntil("the product to come back") { products.text(R.id.totalFav) == "1" }
        assertEquals("", products.text(R.id.noFav))
        assertTrue("the market stays", me.id in market.followers)

        markets.findViewById<RecyclerView>(R.id.marketRecyclerView).row(0).performLongClick()
        clickPopupItem(0)
        confirm()
        waitUntil("the market to go") { markets.text(R.id.totalFav) == "0" }
        assertTrue(me.id !in market.followers)
        market.followers.add(me.id)
        pull(markets)
        waitUntil("the market to come back") { markets.text(R.id.totalFav) == "1" }
        assertEquals("", markets.text(R.id.noFav))
    }

    @Test
    fun chatWithAShopAndThePushThatRefetches() {
        val me = Api.existing()
        signIn(me.mobile)
        // Opens a chat with market 2. The test first waits for the empty-conversation label before
        // sending.
        val chat = start(Chat::class.java, Intent().putExtra("id", 2))
        waitUntil("the empty conversation") { chat.findViewById<View>(R.id.label).visibility == View.VISIBLE }
        // An empty send is refused with a toast.
        chat.click(R.id.btnSend)
        assertEquals("نمیتوانید پیام خالی ارسال کنید", ShadowToast.getTextOfLatestToast())
        chat.type(R.id.inputMsg, "Do you sell rice?")
        chat.click(R.id.btnSend)
        val messages = chat.findViewById<ListView>(R.id.list_view_messages)
        waitUntil("the message") { messages.adapter?.count == 1 }
        // single() fails unless the server now holds exactly one message in this conversation.
        val conversation: Conversation = Api.server.store.conversations.first { it.market_id == 2 && it.user_id == me.id }
        assertEquals("Do you sell rice?", conversation.messages.single().text)
        // Adds a reply on the server, then sends a local pushNotification broadcast with the
        // conversation id. The open chat must fetch again and show 2 messages.
        conversation.messages.add(Message(2, 3, "Yes", 0, "now"))
        LocalBroadcastManager.getInstance(chat).sendBroadcast(Intent("pushNotification").putExtra("message_id", conversation.id.toString()))
        waitUntil("the reply") { messages.adapter?.count == 2 }
        assertEquals("Yes", (messages.adapter.getItem(1) as ir.gartadex.app.Model.Message.Results).message)

        // Main starts without a new signIn. The conversation just made must head its chat list and
        // open with its id passed as cid.
        val main = start(Main::class.java)
        val list = main.page(ir.gartadex.app.Fragment.Chat::class.java).findViewById<RecyclerView>(R.id.notifRecyclerView)
        waitUntil("the conversations") { list.adapter != null }
        val row = list.row(0)
        assertEquals("بازار سبز", row.text(R.id.notifTitle))
        row.findViewById<View>(R.id.notifContainer).performClick()
        assertEquals(conversation.id, shadowOf(main).nextStartedActivity.getIntExtra("cid", 0))
    }

    @Test
    fun chatEndsItsWaitsOnFailuresAndLetsPushesGoWhenClosed() {
        val app = RuntimeEnvironment.getApplication()
        // Counts Chat.MessageReceiver keys in LocalBroadcastManager's private mReceivers map, read
        // by reflection.
        fun chatReceivers() = (LocalBroadcastManager::class.java.getDeclaredField("mReceivers").apply { isAccessible = true }
                .get(LocalBroadcastManager.getInstance(app)) as Map<*, *>).keys.count { it is Chat.MessageReceiver }
        val main = start(Main::class.java, signIn(Api.existing().mobile))
        val page = main.page(ir.gartadex.app.Fragment.Chat::class.java)
        waitUntil("no conversations") { page.text(R.id.noFav) == "گفتگویی یافت نشد!" }
        val refresh = page.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.refresh)
        // Turns the spinner on and clears the empty message by hand. After the pull, the message
        // coming back and the spinner turning off together prove the refresh ran to its end.
        refresh.isRefreshing = true
        page.findViewById<android.widget.TextView>(R.id.noFav).text = ""
        pull(page)
        waitUntil("the refresh") { page.text(R.id.noFav) == "گفتگویی یافت نشد!" }
        assertFalse(refresh.isRefreshing)

        val receivers = chatReceivers()
        Api.broken("markets/2/messages") {
            val screen = Robolectric.buildActivity(Chat::class.java, Intent().putExtra("id", 2)).setup()
            val chat = screen.get()
            // Opening a Chat must register exactly one more receiver.
            assertEquals(receivers + 1, chatReceivers())
            // With its messages endpoint failing, Chat must still close every waiting dialog.
            waitUntil("the wait to end") { ShadowDialog.getShownDialogs().none { it.isShowing } }
            chat.type(R.id.inputMsg, "Hello?")
            chat.click(R.id.btnSend)
            // A failed send must bring the send button back and show the error toast.
            waitUntil("send to come back") { chat.findViewById<View>(R.id.btnSend).visibility == View.VISIBLE }
            assertEquals("خطا در برقراری ارتباط", ShadowToast.getTextOfLatestToast())
            screen.pause().stop().destroy()
        }
        // After destroy the count returns to its earlier value, so the closed chat gets no more
        // pushes.
        assertEquals(receivers, chatReceivers())
    }

    @Test
    fun notificationsOpenTheirDetail() {
        val me = Api.existing()
        val main = start(Main::class.java, signIn(me.mobile))
        val page = main.page(ir.gartadex.app.Fragment.Notification::class.java)
        val list = page.findViewById<RecyclerView>(R.id.notifRecyclerView)
        waitUntil("the notifications") { list.adapter != null }
        // The first list must have one row for each notification with user_id 0.
        assertEquals(Api.server.store.notifications.count { it.user_id == 0 }, list.adapter!!.itemCount)
        list.row(0).performClick()
        // Builds the detail screen from the intent Main just started.
        val detail = start(NotificationDetail::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("تخفیف ویژه", detail.text(R.id.txtTitle))
        assertEquals("تا پایان هفته ۲۰٪ تخفیف روی پوشاک", detail.text(R.id.notifDesc).trim())

        val store = Api.server.store.notifications
        // Adds 20 notes for this user with ids above the current maximum, titled News 0 to News
        // 19.
        repeat(20) { store.add(ir.gartadex.server.Notification(store.maxOf { it.id } + 1, me.id, "News $it", "<p>$it</p>", "1403/02/01")) }
        pull(page)
        // After the refresh, the list holds both the user_id 0 notes and this user's notes.
        waitUntil("the refresh") { list.adapter!!.itemCount == store.count { it.user_id == 0 || it.user_id == me.id } }
        // Lays the list out so that findChildViewUnder near the top finds the first row. That row
        // must be News 19, the last one added.
        list.layOut(400)
        assertEquals("the newest row on top", "News 19", list.findChildViewUnder(10f, 1f)!!.text(R.id.notifTitle))
    }

    @Test
    fun userPageSavesFieldsAndAvatar() {
        val me = Api.existing()
        val main = start(Main::class.java, signIn(me.mobile))
        val page = main.page(ir.gartadex.app.Fragment.Main.User::class.java)
        waitUntil("the profile") { page.text(R.id.userName) == "Sara" && page.text(R.id.userMobile) == me.mobile }
        page.findViewById<View>(R.id.userAvatar).performClick()
        pickImage(main)
        page.findViewById<android.widget.EditText>(R.id.userAddress).setText("Tabriz")
        // A failing save must show the error toast and leave the latest dialog closed.
        Api.broken("users/edit") {
            page.findViewById<View>(R.id.userButton).performClick()
            waitUntil("the error") { ShadowToast.getTextOfLatestToast() == "خطا در برقراری ارتباط" }
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        page.findViewById<View>(R.id.userButton).performClick()
        waitUntil("the reply") { ShadowToast.getTextOfLatestToast() == "اطلاعات شما ذخیره شد" }
        // The later successful save must send both the typed address and the picked avatar to the
        // server.
        assertEquals("Tabriz", me.address)
        assertTrue(me.avatar.isNotEmpty())
    }

    @Test
    fun profileOkStoresTheThreeFields() {
        val me = Api.existing()
        signIn(me.mobile)
        val profile = start(Profile::class.java)
        // Pairs each TextInputLayout id with the value typed into its EditText. The final
        // assertion expects these same three values, in this order, on the server's user.
        val fields = listOf(R.id.profileNameLayout to "Reza", R.id.profileLastNameLayout to "Ahmadi", R.id.profileEmailLayout to "r@a.example")
        for ((id, value) in fields) profile.findViewById<android.support.design.widget.TextInputLayout>(id).editText!!.setText(value)
        profile.click(R.id.profileOKButton)
        waitUntil("the reply") { ShadowToast.getTextOfLatestToast() == "اطلاعات شما ذخیره شد" }
        assertEquals(listOf("Reza", "Ahmadi", "r@a.example"), listOf(me.first_name, me.last_name, me.email))
    }
}
