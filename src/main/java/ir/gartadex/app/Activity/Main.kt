/*
 * Runs the app's main screen: a locked side drawer, a five-tab bottom bar tied to a view pager of
 * fragments, and a blocking dialog whenever the network drops. onCreate registers the network
 * receiver and calls initUI, and networkAvailable calls initUI again after the outage dialog
 * closes, so initUI must be safe to repeat. initUI builds the tabs and pages, fills the drawer
 * from stored login data, then asks the server for the profile and refills the drawer and avatar
 * from the reply. Drawer menu choices arrive in onNavigationItemSelected, and back presses close
 * the drawer first, then need a second press within three seconds to leave.
 */
package ir.gartadex.app.Activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.view.menu.MenuPopupHelper
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.makeramen.roundedimageview.RoundedImageView

import ir.gartadex.app.Broadcast.NetworkStateReceiver
import ir.gartadex.app.Fragment.Favorite.Favorite
import ir.gartadex.app.Fragment.Main.Home
import ir.gartadex.app.Fragment.Main.User
import ir.gartadex.app.Fragment.Notification
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_base.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Main : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
        NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * Created in initUI before the profile request uses it.
     */
    lateinit var apiService: ApiInterface
    lateinit var currentFragment: ViewPagerAdapter
    /**
     * Set by the first back press and cleared three seconds later; while true, another back press
     * finishes the activity.
     */
    var exit: Boolean = false
    /**
     * Stays null until the first outage report; after that it holds the last dialog shown, even
     * once dismissed.
     */
    var internetDialog: MaterialDialog? = null
    /** Tells this screen of network changes until it is destroyed. */
    var broadcastReceiver = NetworkStateReceiver()

    /**
     * The screen is rebuilt only when the outage dialog is still up. If no outage has been
     * reported or the dialog is already gone, the report does nothing, so being online already
     * never triggers a second initUI.
     */
    override fun networkAvailable() {
        if (internetDialog != null) {
            if (internetDialog!!.isShowing) {
                internetDialog!!.dismiss()
                initUI()
            }
        }
    }

    override fun networkUnavailable() {

        // Not cancelable, so the only way out is the exit button, which finishes the activity.
        // A report while the dialog is showing changes nothing.
        if (internetDialog?.isShowing == true) return
        internetDialog =
                Helper.showDialog(this, false).content("ارتباط با سرور مقدور نمیباشد. لطفا اتصال اینترنت خود را بررسی نمایید.")
                        .positiveText("خروج")
                        .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                            dialog?.dismiss()
                            finish()
                        }).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        Helper.setWindowConfig(this, window, R.color.colorPrimaryDark)

        // The listener is added before registering so no delivered broadcast is missed; onDestroy
        // unregisters the same receiver.
        broadcastReceiver.addListener(this)
        this.registerReceiver(broadcastReceiver, IntentFilter(CONNECTIVITY_ACTION))
        initUI()
    }


    @SuppressLint("RestrictedApi")
    private fun initUI() {


        // Vector drawables from resources need this switch on devices older than API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)


        // Swipe gestures cannot open the drawer; it opens only through the menu icon's openDrawer
        // call with the END gravity.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        val headerView: View = nav_view.getHeaderView(0)


        val item1 = AHBottomNavigationItem("", R.drawable.home)
        val item2 = AHBottomNavigationItem("", R.drawable.user)
        val item3 = AHBottomNavigationItem("", R.drawable.favorite_blank)
        val item4 = AHBottomNavigationItem("", R.drawable.comment)
        val item5 = AHBottomNavigationItem("", R.drawable.alert)

        // initUI runs again when the network returns, so the old tabs are cleared first; otherwise
        // each rerun would add five more.
        bottom_navigation.removeAllItems()
        bottom_navigation.accentColor = resources.getColor(R.color.white)
        bottom_navigation.inactiveColor = resources.getColor(R.color.colorPrimaryDark)
        bottom_navigation.titleState = AHBottomNavigation.TitleState.ALWAYS_HIDE
        bottom_navigation.setDefaultBackgroundResource(R.color.colorPrimary)
        bottom_navigation.addItem(item1)
        bottom_navigation.addItem(item2)
        bottom_navigation.addItem(item3)
        bottom_navigation.addItem(item4)
        bottom_navigation.addItem(item5)


        // Create ViewPagerAdapter
        val pagerAdapter = ViewPagerAdapter(supportFragmentManager)

        // add fragments to the list

        val home = Home()
        val user = User()
        val fav = Favorite()
        val alert = Notification()
        val chat = ir.gartadex.app.Fragment.Chat()


        view_pager.adapter = pagerAdapter
        // With five pages, a limit of five keeps every page's fragment alive whichever tab is
        // current.
        view_pager.offscreenPageLimit = 5

        // Pages are added in the same order as the bottom bar items (home, user, favourite,
        // comment/chat, alert) because the tab position is used directly as the page index.
        pagerAdapter.addFragment(home, "خانه")
        pagerAdapter.addFragment(user, "پروفایل")
        pagerAdapter.addFragment(fav, "علاقه مندی ها")
        pagerAdapter.addFragment(chat, "چت")
        pagerAdapter.addFragment(alert, "اعلان ها")

        // Passing false switches pages without the scroll animation.
        bottom_navigation.setOnTabSelectedListener { position, wasSelected -> view_pager.setCurrentItem(position, false);true }
        // The adapter was attached before any page was added, so the pager is told its count
        // changed from 0 to 5.
        pagerAdapter.notifyDataSetChanged()
        apiService = ApiClient.client.create(ApiInterface::class.java)

        /********************************Drawer********************************/
        imgMenu.setOnClickListener({
            drawer_layout.openDrawer(GravityCompat.END)
        })

        if (ir.gartadex.app.Model.User.isLoggedIn(this)) {
            // The add-market item shows only for users whose stored group is 8.
            nav_view.menu.findItem(R.id.mnuMyMarket).setVisible(ir.gartadex.app.Model.User.getGroup(this) == 8)
            // Reads as (stored id == 0) == false: a stored market id of 12 gives false == false,
            // so the item shows; with no id stored the default 0 hides it.
            nav_view.menu.findItem(R.id.mnuMyMarketProfile).setVisible(Helper.Read(Helper.Keys.MarketID, 0, this) == 0 == false)

            if (ir.gartadex.app.Model.User.getGroup(this) == 8)
                nav_view.menu.findItem(R.id.mnuMyMarketProfile).setTitle(ir.gartadex.app.Model.User.getMarketName(this))


            headerView.findViewById<TextView>(R.id.headerUser).setText(ir.gartadex.app.Model.User.getUserName(this))
        }

        // Sent on every initUI run with the stored token; the reply updates the drawer again,
        // possibly with a new market id.
        apiService.getUserProfile(ir.gartadex.app.Model.User.getToken(this)).enqueue(object : Callback<ir.gartadex.app.Model.UserProfile> {
            override fun onResponse(call: Call<ir.gartadex.app.Model.UserProfile>?, response: Response<ir.gartadex.app.Model.UserProfile>?) {
                // A reply for a screen that has closed is dropped: Glide refuses to load into a
                // destroyed activity.
                if (isDestroyed) return
                // The elvis binds before ==, so a null response or body gives 0 and the reply is
                // ignored; only success equal to 1 continues.
                if (response?.body()?.success ?: 0 == 1) {

                    if (response!!.body()!!.results!!.markets.size > 0)
                        Helper.Write(Helper.Keys.MarketID, response.body()!!.results!!.markets[0].id, this@Main)

                    var avatar: RoundedImageView? = null

                    findViewById<ImageView>(R.id.imgMenu).setOnClickListener({
                        drawer_layout.openDrawer(GravityCompat.END)
                    })

                    if (ir.gartadex.app.Model.User.isLoggedIn(this@Main)) {
                        nav_view.menu.findItem(R.id.mnuMyMarket).setVisible(ir.gartadex.app.Model.User.getGroup(this@Main) == 8)
                        nav_view.menu.findItem(R.id.mnuMyMarketProfile).setVisible(Helper.Read(Helper.Keys.MarketID, 0, this@Main) == 0 == false)

                        if (ir.gartadex.app.Model.User.getGroup(this@Main) == 8)
                            nav_view.menu.findItem(R.id.mnuMyMarketProfile).setTitle(ir.gartadex.app.Model.User.getMarketName(this@Main))


                        headerView.findViewById<TextView>(R.id.headerUser).setText(ir.gartadex.app.Model.User.getUserName(this@Main))
                        // The avatar view is looked up only for a logged-in user.
                        avatar = headerView.findViewById<RoundedImageView>(R.id.avatar)
                    }

                    // Joins first and last name with one space, e.g. "Sara" and "Ahmadi" give
                    // "Sara Ahmadi".
                    userName.setText(response!!.body()!!.results!!.firstName + " " + response.body()!!.results!!.lastName)
                    // No image load is started when the picture string is empty.
                    if (response.body()!!.results!!.picture.length != 0)
                        GlideApp.with(this@Main).load(response.body()!!.results!!.picture).into(avatar)


                }
            }

            // On failure the drawer keeps the values set from locally stored data above.
            override fun onFailure(call: Call<ir.gartadex.app.Model.UserProfile>?, t: Throwable?) {

            }

        })

        nav_view.setNavigationItemSelectedListener(this)
        /********************************Drawer********************************/



        imgBack.setOnClickListener {

            // Anchored to the tapped button and rebuilt on every tap.
            val popupMenu = PopupMenu(this, it)

            popupMenu.menuInflater.inflate(R.menu.main_menu, popupMenu.menu)
            // The popup aligns to the right edge of the anchor.
            popupMenu.gravity = Gravity.RIGHT

            popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.market -> startActivity(Intent(this, FilterMarket::class.java))
                        R.id.product -> startActivity(Intent(this, FilterProduct::class.java))
                    }


                // true marks the click as handled for every item, including unmatched ones.
                return@setOnMenuItemClickListener true
            }
            // Shown through MenuPopupHelper so that the menu icons are displayed
            val menuHelper = MenuPopupHelper(this, popupMenu.menu as MenuBuilder, it)
            menuHelper.setForceShowIcon(true)
            menuHelper.show()
        }


        // Opens a product or market profile on top of this screen. A missing "id" becomes 0. The
        // extra is dropped once used, so a later initUI call, after connectivity returns, does not
        // open it again.
        if (intent.hasExtra("type")) {
            when (intent.getStringExtra("type")) {
                "product" -> startActivity(Intent(this, ProductProfile::class.java).putExtra("id", intent.getIntExtra("id", 0)))
                "market" -> startActivity(Intent(this, MarketProfile::class.java).putExtra("id", intent.getIntExtra("id", 0)))
            }
            intent.removeExtra("type")
        }
    }

    /**
     * Handles drawer menu taps; each case starts another screen or acts on the account, then the
     * drawer closes.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The three help pages share one web view screen, each built from Helper.brandmapUrl
            // plus a path and given a title extra.
            R.id.mnuFaq -> startActivity(Intent(this, WebViewActivity::class.java).putExtra("url", Helper.brandmapUrl + "blog/post/faqs").putExtra("title", "سوالات متداول"))
            R.id.mnuAbout -> startActivity(Intent(this, WebViewActivity::class.java).putExtra("url", Helper.brandmapUrl + "blog/post/about").putExtra("title", "درباره آنا مد"))
            R.id.mnuContact -> startActivity(Intent(this, WebViewActivity::class.java).putExtra("url", Helper.brandmapUrl + "blog/post/contact").putExtra("title", "تماس با ما"))
            // The id comes from User.getMarketId, not from the MarketID key written after the
            // profile reply.
            R.id.mnuMyMarketProfile -> startActivity(Intent(this, MarketProfile::class.java).putExtra("id", ir.gartadex.app.Model.User.getMarketId(this)))
            R.id.mnuMyMarket -> startActivity(Intent(this, AddMarket::class.java))
            R.id.mnuShare -> {
                try {
                    var uris: ArrayList<Uri> = ArrayList()
                    // Shares the app's own installed package file, taken from publicSourceDir,
                    // through a chooser.
                    val intent = Intent(android.content.Intent.ACTION_SEND_MULTIPLE)
                    intent.type = "application/*"
                    uris.add(Uri.fromFile(File(this.getApplicationInfo().publicSourceDir)))

                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    startActivity(Intent.createChooser(intent, "ارسال آنا مد برای دوستان"))
                } catch (ex: Exception) {

                }
            }
            R.id.mnuLogout -> {
                // finish() after starting Login keeps back from returning to this logged-out
                // screen.
                ir.gartadex.app.Model.User.logOut(this)
                startActivity(Intent(this@Main, Login::class.java))
                finish()
            }
        }

        // Runs after every item, including logout, which has already called finish().
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
        // Returning false tells NavigationView not to show the tapped item as selected.
        return false
    }


    override fun attachBaseContext(newBase: Context?) {
        // The wrapped context lets Calligraphy apply its configured fonts to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * Holds the fragment instances given to it and returns them as they are; the two lists stay
     * the same length because addFragment is their only writer.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {

        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        /**
         * A position at or past the count throws from the list.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stops calling this screen once
        // it is destroyed.
        unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    /**
     * An open drawer takes the first press. Otherwise the first press shows a toast and arms exit:
     * a second press 2 s later finishes, while one 4 s later finds exit cleared and shows the
     * toast again.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
        }
        else if (exit) {
            finish() // finish activity
        } else {
            Toast.makeText(this, "برای خروج مجددا دکمه بازگشت را فشار دهید", Toast.LENGTH_SHORT)
                    .show()
            exit = true
            // Clears the flag after 3000 ms.
            Handler().postDelayed({ exit = false }, (3 * 1000).toLong())

        }
    }
}
