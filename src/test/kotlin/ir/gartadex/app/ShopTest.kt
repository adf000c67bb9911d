/*
 * Walks a shopper through group listings, a market profile and a product profile against the fake
 * server, comparing each screen with counts and fields read from `Api.server.store`. `comment`
 * posts through the comment button's input dialog and waits for the expected toast.
 * `tapWhileBroken` performs a tap while a path fails. Together they let each write be tried
 * failing first and then succeeding, with the store checked afterwards. The last two tests cover
 * failed loads and early closing. They also cover an intro that has no description and an address
 * with no app to open it.
 */
package ir.gartadex.app

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import ir.gartadex.app.Activity.Chat
import ir.gartadex.app.Activity.GroupMarket
import ir.gartadex.app.Activity.GroupProduct
import ir.gartadex.app.Activity.MarketProfile
import ir.gartadex.app.Activity.ProductProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * `reply` defaults to the success text; callers testing a failure pass the error text so the
     * wait matches it.
     */
    private fun comment(page: View, text: String, reply: String = "نظر شما ثبت شد") {
        page.findViewById<View>(R.id.commentFab).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.inputEditText!!.setText(text)
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        waitUntil("the reply") { ShadowToast.getTextOfLatestToast() == reply }
    }

    /** Taps a control while the server fails this path, and lets the reply arrive. */
    private fun tapWhileBroken(path: String, screen: android.app.Activity, id: Int) = Api.broken(path) {
        screen.click(id)
        settleReplies()
    }

    @Test
    fun groupListsFilterAsYouType() {
        signIn(Api.existing().mobile)
        // The screen shows the `title` extra inside a longer heading, which is checked below.
        val markets = start(GroupMarket::class.java, Intent().putExtra("id", 1).putExtra("title", "پوشاک"))
        val list = markets.findViewById<RecyclerView>(R.id.marketRecyclerView)
        waitUntil("the markets") { list.adapter != null }
        val inGroup = Api.server.store.products.filter { it.group_id == 1 }
        // The list holds one row per distinct market that has at least one product in group 1.
        assertEquals(inGroup.map { it.market_id }.distinct().size, list.adapter!!.itemCount)
        assertEquals("فروشگاه های دسته بندی پوشاک", markets.text(R.id.txtTitle))
        markets.type(R.id.filter, "نور")
        waitUntil("the filter") { list.adapter!!.itemCount == 1 }
        markets.type(R.id.filter, "")
        // Clearing the filter must bring back more than the single match.
        waitUntil("the whole list") { list.adapter!!.itemCount > 1 }

        val products = start(GroupProduct::class.java, Intent().putExtra("id", 1).putExtra("title", "پوشاک"))
        val grid = products.findViewById<RecyclerView>(R.id.marketRecyclerView)
        waitUntil("the products") { grid.adapter != null }
        // The header gives the number of group-1 products followed by its label.
        assertEquals("${inGroup.size} محصول تا کنون", products.text(R.id.totalFav))
        products.type(R.id.filter, "شلوار")
        // The product filter keeps the titles that contain the typed term.
        waitUntil("the filter") { grid.adapter!!.itemCount == inGroup.count { it.title.contains("شلوار") } }
    }

    @Test
    fun marketProfileFollowContactAndComments() {
        val me = Api.existing()
        signIn(me.mobile)
        val market = Api.server.store.markets.first { it.id == 1 }
        val profile = start(MarketProfile::class.java, Intent().putExtra("id", 1))
        // The heading is the market name followed by its code in parentheses.
        waitUntil("the profile") { profile.text(R.id.marketTitle) == "فروشگاه نور (001)" }
        assertEquals("کیفیت برتر", profile.text(R.id.marketDesc))
        val followers = market.followers.size
        assertEquals(followers.toString(), profile.text(R.id.marketFollowerCount))
        tapWhileBroken("markets/favorite/", profile, R.id.marketFollower)
        // A follow attempt that fails leaves the shown count at the number read before the tap.
        assertEquals(followers.toString(), profile.text(R.id.marketFollowerCount))
        profile.click(R.id.marketFollower)
        // A successful follow raises the count by one and adds this user to the store's followers;
        // the next tap undoes both.
        waitUntil("the follow") { profile.text(R.id.marketFollowerCount) == (followers + 1).toString() }
        assertTrue(me.id in market.followers)
        profile.click(R.id.marketFollower)
        waitUntil("the unfollow") { profile.text(R.id.marketFollowerCount) == followers.toString() }
        assertTrue(me.id !in market.followers)

        profile.click(R.id.marketCall)
        val popup = (ShadowDialog.getLatestDialog() as MaterialDialog).customView!!
        assertEquals("اطلاعات تماس فروشگاه نور", popup.text(R.id.title))
        popup.findViewById<View>(R.id.rlPhone).performClick()
        // The phone row starts a dial intent with a `tel:` URI built from the market's phone
        // number.
        assertEquals("tel:02133334444", shadowOf(profile).nextStartedActivity.data.toString())
        profile.click(R.id.marketChat)
        val chat = shadowOf(profile).nextStartedActivity
        assertEquals(Chat::class.java.name, chat.component!!.className)
        assertEquals(1, chat.getIntExtra("id", 0))
        profile.click(R.id.marketShare)
        // The share intent is wrapped in a chooser, so the actual share intent is read from
        // `EXTRA_INTENT`; its text ends with the market's address.
        val share = shadowOf(profile).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://shop-directory.example/market/1"))

        assertEquals(4, profile.findViewById<TabLayout>(R.id.tabs).tabCount)
        val products = profile.page(ir.gartadex.app.Fragment.MarketProfile.Product::class.java)
        waitUntil("the products") { products.findViewById<RecyclerView>(R.id.productRecyclerView).adapter != null }
        assertEquals(Api.server.store.products.count { it.market_id == 1 },
                products.findViewById<RecyclerView>(R.id.productRecyclerView).adapter!!.itemCount)
        // The add-product button is hidden because this user does not own the market.
        assertEquals(View.GONE, products.findViewById<View>(R.id.addProductFab).visibility)
        val offers = profile.page(ir.gartadex.app.Fragment.MarketProfile.Offer::class.java)
        waitUntil("the offers") { offers.findViewById<RecyclerView>(R.id.productRecyclerView).adapter != null }
        // The offers tab counts only this market's products whose `discount_percent` is above 0.
        assertEquals(Api.server.store.products.count { it.market_id == 1 && it.discount_percent > 0 },
                offers.findViewById<RecyclerView>(R.id.productRecyclerView).adapter!!.itemCount)
        val intro = profile.page(ir.gartadex.app.Fragment.MarketProfile.Intro::class.java)
        assertEquals("02133334444", intro.text(R.id.introPhone1))

        val comments = profile.page(ir.gartadex.app.Fragment.MarketProfile.Comment::class.java)
        waitUntil("the comments") { comments.findViewById<RecyclerView>(R.id.commentRecyclerView).adapter != null }
        Api.broken("markets/comment/1/save") { comment(comments, "Lost", "خطا در برقراری ارتباط") }
        comment(comments, "Good shop")
        // The saved comment must target market 1 and carry this user's id.
        assertTrue(Api.server.store.comments.any { it.target == "market" && it.target_id == 1 && it.user_id == me.id && it.text == "Good shop" })
    }

    @Test
    fun productProfilePriceLikeAndComments() {
        val me = Api.existing()
        signIn(me.mobile)
        val product = Api.server.store.products.first { it.id == 1 }
        val hits = product.hits
        val page = start(ProductProfile::class.java, Intent().putExtra("id", 1))
        waitUntil("the product") { page.text(R.id.productTitle) == "پیراهن مردانه" }
        assertEquals("کد محصول: 0010001", page.text(R.id.productCode))
        // `hits` is read before the page opens, and the page shows one more than that.
        assertEquals((hits + 1).toString(), page.text(R.id.productView))
        assertEquals("225000 تومان", page.text(R.id.productPrice))
        // The price to pay and the base price are shown in separate views, with the base price
        // prefixed by " / ".
        assertEquals(" / 250000 تومان", page.text(R.id.productBasePrice))
        val likes = product.likers.size
        tapWhileBroken("products/favorite/", page, R.id.productLike)
        assertEquals(likes.toString(), page.text(R.id.productLikeLabel))
        page.click(R.id.productLike)
        waitUntil("the like") { page.text(R.id.productLikeLabel) == (likes + 1).toString() }
        assertTrue(me.id in product.likers)
        val thumbs = page.findViewById<RecyclerView>(R.id.pictureRecyclerView)
        // The thumbnail strip holds one more item than `product.pictures`.
        assertEquals(product.pictures.size + 1, thumbs.adapter!!.itemCount)
        page.click(R.id.productCall)
        clickPopupItem(0)
        // Popup item 0 dials the market's phone.
        assertEquals("tel:02133334444", shadowOf(page).nextStartedActivity.data.toString())
        page.click(R.id.marketProfile)
        assertEquals(1, shadowOf(page).nextStartedActivity.getIntExtra("id", 0))

        val intro = page.page(ir.gartadex.app.Fragment.ProductProfile.Intro::class.java)
        assertEquals("فروشگاه نور", intro.text(R.id.introMarketTitle))
        // Features are shown as "name: value" pairs in separate views.
        assertEquals("جنس: نخ", intro.text(R.id.feature1))
        assertEquals("رنگ: آبی", intro.text(R.id.feature2))
        waitUntil("similar and other products") {
            intro.findViewById<RecyclerView>(R.id.marketRecyclerView).adapter != null &&
                    intro.findViewById<RecyclerView>(R.id.productRecyclerView).adapter != null
        }
        // The "other products" list holds the market's products other than this one.
        assertEquals(Api.server.store.products.count { it.market_id == 1 && it.id != 1 },
                intro.findViewById<RecyclerView>(R.id.productRecyclerView).adapter!!.itemCount)
        val comments = page.page(ir.gartadex.app.Fragment.ProductProfile.Comment::class.java)
        Api.broken("products/comment/1/save") { comment(comments, "Lost", "خطا در برقراری ارتباط") }
        comment(comments, "Nice shirt")
        assertTrue(Api.server.store.comments.any { it.target == "product" && it.target_id == 1 && it.text == "Nice shirt" })

        val wholesale = start(ProductProfile::class.java, Intent().putExtra("id", 6))
        // Product 6 shows a wholesale-only text in place of a price.
        waitUntil("the product") { wholesale.text(R.id.productPrice) == "فروش فقط عمده" }
    }

    @Test
    fun profilesEndTheirProgressAndOutliveEarlyClosing() {
        signIn(Api.existing().mobile)
        // Market 999 is not in the store, so the wait checks that no dialog is still showing once
        // the failed loads have been answered.
        start(MarketProfile::class.java, Intent().putExtra("id", 999))
        waitUntil("the refusals") { ShadowDialog.getShownDialogs().none { it.isShowing } }
        closeBeforeReplies(MarketProfile::class.java, Intent().putExtra("id", 1))
        closeBeforeReplies(ProductProfile::class.java, Intent().putExtra("id", 1))
        // The four fragments are each created with id 1 and hosted in a bare `AppCompatActivity`.
        closeBeforeReplies(AppCompatActivity::class.java, null, ir.gartadex.app.Fragment.MarketProfile.Product().newInstance(1),
                ir.gartadex.app.Fragment.MarketProfile.Offer().newInstance(1), ir.gartadex.app.Fragment.MarketProfile.Comment().newInstance(1),
                ir.gartadex.app.Fragment.ProductProfile.Comment().newInstance(1))
    }

    @Test
    fun introWithoutDescriptionAndAnAddressNoAppOpens() {
        val host = start(AppCompatActivity::class.java)
        // The intro gets a null description and a website with no scheme.
        val intro = ir.gartadex.app.Fragment.MarketProfile.Intro().newInstance(null, "", "021", null, "shop.example", null, null)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, intro).commitNow()
        // A null description is shown as empty text.
        assertEquals("", intro.view!!.text(R.id.introDesc))
        // With `checkActivities(true)`, starting an intent that nothing resolves throws
        // `ActivityNotFoundException`. The website tap must catch this and show the no-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        intro.view!!.findViewById<View>(R.id.introWebsite).performClick()
        assertEquals("برنامه ای برای باز کردن این آدرس یافت نشد", ShadowToast.getTextOfLatestToast())
    }
}
