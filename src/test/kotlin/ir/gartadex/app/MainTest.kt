/*
 * Robolectric tests that drive the Main screen against the stub server in Api. Each test signs a
 * user in, starts the activity, and then polls the UI with waitUntil until network replies land.
 * Expected counts and titles come from Api.server.store, so changing the stub data changes what
 * passes. The tests cover the bottom bar and its pager, the drawer's actions, a double back press,
 * the lost-connectivity dialog, early closing with a failing server, and the per-group Home pages.
 */
package ir.gartadex.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.daimajia.slider.library.SliderLayout
import ir.gartadex.app.Activity.FilterProduct
import ir.gartadex.app.Activity.GroupMarket
import ir.gartadex.app.Activity.Login
import ir.gartadex.app.Activity.Main
import ir.gartadex.app.Activity.MarketProfile
import ir.gartadex.app.Activity.WebViewActivity
import ir.gartadex.app.Fragment.Main.Home
import ir.gartadex.app.Fragment.Main.Market
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTest {
    /**
     * A getter, so each use reads the current Robolectric application rather than one captured
     * earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Signs in with a fixed seller number. The name and market title asserted in barPagesAndDrawer
     * belong to that account.
     */
    private fun seller(): Main = start(Main::class.java, signIn("09120000001"))

    @Test
    fun barPagesAndDrawer() {
        val main = seller()
        val bar = main.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        // Five bar items must match five pager pages. Selecting item 3 must move the pager to page
        // 3, so the two stay aligned by index.
        assertEquals(5, bar.itemsCount)
        assertEquals(5, pager.adapter!!.count)
        bar.setCurrentItem(3)
        assertEquals(3, pager.currentItem)
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // The header name and the market-profile menu entry come with the profile reply, so the
        // test polls rather than asserting at once.
        waitUntil("the profile") { main.text(R.id.userName) == "علی رضایی" && menu.findItem(R.id.mnuMyMarketProfile).isVisible }
        assertTrue(menu.findItem(R.id.mnuMyMarket).isVisible)
        assertEquals("فروشگاه نور", menu.findItem(R.id.mnuMyMarketProfile).title)
        assertEquals("علی رضایی", main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).text(R.id.headerUser))

        // Calls the drawer handler directly. Each result is read with nextStartedActivity, which
        // also takes that intent off Robolectric's queue.
        main.onNavigationItemSelected(menu.findItem(R.id.mnuFaq))
        val faq = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, faq.component!!.className)
        assertEquals(Helper.brandmapUrl + "blog/post/faqs", faq.getStringExtra("url"))
        main.onNavigationItemSelected(menu.findItem(R.id.mnuMyMarketProfile))
        // The market-profile entry must pass the seller's market id, which is 1 for this account.
        assertEquals(1, shadowOf(main).nextStartedActivity.getIntExtra("id", 0))
        main.onNavigationItemSelected(menu.findItem(R.id.mnuShare))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).nextStartedActivity.action)
        // Logging out must both open Login and clear the stored sign-in.
        main.onNavigationItemSelected(menu.findItem(R.id.mnuLogout))
        assertEquals(Login::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(User.isLoggedIn(app))
    }

    @Test
    fun searchMenuAndBackTwice() {
        val main = start(Main::class.java, signIn(Api.existing().mobile))
        main.click(R.id.imgBack)
        // Picks the second entry of the popup that the back button opens, which must lead to
        // FilterProduct.
        clickPopupItem(1)
        assertEquals(FilterProduct::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The first back press only shows a toast and keeps the activity. A second press right
        // after finishes it.
        main.onBackPressed()
        assertEquals("برای خروج مجددا دکمه بازگشت را فشار دهید", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun networkLossShowsDialogUntilItReturns() {
        // Type market with id 1 makes Main open MarketProfile at once. The null check near the end
        // proves it opens only that one time, even after the dialog cycle.
        val screen = Robolectric.buildActivity(Main::class.java, signIn(Api.existing().mobile).putExtra("type", "market").putExtra("id", 1)).setup()
        val main = screen.get()
        assertEquals(MarketProfile::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        // Two disconnect broadcasts are sent in a row, so a second loss must not stack another
        // dialog. After reconnecting, the test expects no dialog left showing.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil("the dialog") { main.internetDialog?.isShowing == true }
        assertEquals("ارتباط با سرور مقدور نمیباشد. لطفا اتصال اینترنت خود را بررسی نمایید.", main.internetDialog!!.contentView!!.text.toString())
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil("the dialog to go") { main.internetDialog?.isShowing == false }
        assertTrue("no dialog is left", ShadowDialog.getShownDialogs().none { it.isShowing })
        assertEquals(5, main.findViewById<AHBottomNavigation>(R.id.bottom_navigation).itemsCount)
        assertNull("the market opens once", shadowOf(main).nextStartedActivity)
        // Destroying the activity must unregister its receiver. The check compares by identity
        // against the receivers Robolectric has recorded.
        screen.pause().stop().destroy()
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === main.broadcastReceiver })
    }

    @Test
    fun pagesOutliveEarlyClosingAndReportAFailingServer() {
        val opened = signIn(Api.existing().mobile)
        // Opens Main, and then a Market page for group 1 hosted in a bare activity, closing each
        // while its requests are still pending. Late replies must not break anything.
        closeBeforeReplies(Main::class.java, opened)
        closeBeforeReplies(AppCompatActivity::class.java, null, Market().newInstance(1, "پوشاک"))
        // With the group and notification endpoints failing, the notification page must show the
        // error text and Home must end with zero tabs.
        Api.broken("groups/info", "notifications") {
            val main = start(Main::class.java, opened)
            val notes = main.page(ir.gartadex.app.Fragment.Notification::class.java)
            waitUntil("the error") { notes.text(R.id.noFav) == "خطا در برقراری ارتباط" }
            // Lets pending replies finish before counting tabs, so a late reply cannot change the
            // count after the assertion.
            settleReplies()
            assertEquals(0, main.page(Home::class.java).findViewById<TabLayout>(R.id.tabs).tabCount)
        }
    }

    @Test
    fun homeHasAPagePerGroup() {
        val main = start(Main::class.java, signIn(Api.existing().mobile))
        // single() fails unless exactly one Home fragment exists.
        val home = main.supportFragmentManager.fragments.filterIsInstance<Home>().single()
        val tabs = home.view!!.findViewById<TabLayout>(R.id.tabs)
        waitUntil("the groups") { tabs.tabCount == Api.server.store.groups.size }
        assertEquals("پوشاک", tabs.getTabAt(0)!!.text)
        val page = home.childFragmentManager.fragments.filterIsInstance<Market>().first { it.arguments!!.getInt("group_id") == 1 }
        val view = page.view!!
        val group = Api.server.store.products.filter { it.group_id == 1 }
        // Example: if group 1 has 7 products from 3 markets, the page reads 7 products and 3
        // markets. The market list then has 3 rows and the product list has min(10, 7) = 7 rows.
        waitUntil("the group") { view.text(R.id.productCount) == "${group.size} محصول تا کنون" }
        val markets = group.map { it.market_id }.distinct().size
        assertEquals("$markets فروشگاه تا کنون", view.text(R.id.marketCount))
        assertEquals(markets, view.findViewById<RecyclerView>(R.id.marketRecyclerView).adapter!!.itemCount)
        assertEquals(minOf(10, group.size), view.findViewById<RecyclerView>(R.id.productRecyclerView).adapter!!.itemCount)
        assertTrue(view.findViewById<RecyclerView>(R.id.offerRecyclerView).adapter!!.itemCount > 0)
        val slider = view.findViewById<SliderLayout>(R.id.slider)
        slider.currentSlider.view.performClick()
        assertEquals(MarketProfile::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Show-all must open GroupMarket with the group's id and title as extras.
        view.findViewById<TextView>(R.id.marketShowAll).performClick()
        val all = shadowOf(main).nextStartedActivity
        assertEquals(GroupMarket::class.java.name, all.component!!.className)
        assertEquals(1, all.getIntExtra("id", 0))
        assertEquals("پوشاک", all.getStringExtra("title"))
    }
}
