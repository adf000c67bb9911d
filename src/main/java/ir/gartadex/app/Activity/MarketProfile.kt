/*
 * Shows a market's profile screen: it fetches the profile with Retrofit, fills the header, and
 * builds a four-tab pager with intro, products, offers and comments. loadData runs from both
 * onCreate and onResume, and each run rebuilds the pager from the latest reply. marketId,
 * isFavorite and followerCount start at 0 and are filled by a successful load. The follow and chat
 * buttons read these fields, so a tap before the first reply uses 0. The follow button changes the
 * flag and the count locally after the server confirms. The shared isOwner flag holds the owner
 * state of the last profile that loaded.
 */
package ir.gartadex.app.Activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import ir.gartadex.app.Fragment.MarketProfile.Comment
import ir.gartadex.app.Fragment.MarketProfile.Intro
import ir.gartadex.app.Fragment.MarketProfile.Offer
import ir.gartadex.app.Fragment.MarketProfile.Product
import ir.gartadex.app.Helper.Fonts
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.Market.Profile
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import kotlinx.android.synthetic.main.activity_market_profile.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class MarketProfile : AppCompatActivity() {

    /**
     * Created in onCreate before the first loadData call, which needs it.
     */
    lateinit var apiService: ApiInterface
    /**
     * The id returned by the server, not the one in the launching intent. It stays 0 until a
     * profile reply succeeds, so chat and follow taps before then send 0.
     */
    var marketId = 0
    /**
     * 1 while the user follows the market, otherwise 0. It is set from the profile reply and
     * flipped by the follow button after the server accepts the change.
     */
    var isFavorite = 0
    /**
     * A local copy of the server's follower count, so the follow button can change the shown
     * number without fetching the profile again.
     */
    var followerCount = 0

    companion object {
        /**
         * Held in the companion, so it is shared by all instances and stays set after this screen
         * closes. Any reader sees the value from whichever profile loaded last.
         */
        var isOwner = false
    }
    /**
     * The lint check is silenced even though super.onResume is called just below.
     */
    @SuppressLint("MissingSuperCall")
    override fun onResume() {
        super.onResume()
        // Reloads the profile on each resume, so edits made on other screens show up. A fresh
        // launch also passes through onCreate, which loads once more.
        loadData()
        (tabs.getTabAt(1)?.customView)?.isSelected = true

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_profile)
        setSupportActionBar(htab_toolbar)
        if (supportActionBar != null)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        apiService = ApiClient.client.create(ApiInterface::class.java)
        marketChat.setOnClickListener {
            // Passes marketId, which stays 0 until a profile reply has set it.
            startActivity(Intent(this@MarketProfile, Chat::class.java).putExtra("id", marketId))
        }
        marketFollower.setOnClickListener {
            // Asks the server to change the follow state. The UI changes only after a reply that
            // reports success.
            apiService.setMarketFavorite(User.getToken(this@MarketProfile), marketId)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        // A failed request changes no local state. It only logs and shows an error
                        // toast.
                        Log.d("DevLog", "")
                        Toast.makeText(this@MarketProfile, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(
                        call: Call<ResponseBody>?,
                        response: Response<ResponseBody>?
                    ) {
                        if (Helper.json(response).getInt("success") == 1) {
                            // The branch depends on the state before the tap. For example, with
                            // isFavorite 1 and a count of 5, a successful tap shows the blank
                            // icon, sets the flag to 0 and shows 4.
                            if (isFavorite == 1) {
                                GlideApp.with(this@MarketProfile).load(R.drawable.favorite_blank)
                                    .into(marketFollower)
                                isFavorite = 0
                                marketFollowerCount.text = (--followerCount).toString()
                                marketFollower.setColorFilter(resources.getColor(R.color.white))
                            } else {
                                GlideApp.with(this@MarketProfile).load(R.drawable.favorite_fill)
                                    .into(marketFollower)
                                // Pre-increment, so the new count is shown. A count of 5 becomes
                                // 6.
                                marketFollowerCount.text = (++followerCount).toString()
                                isFavorite = 1
                                marketFollower.setColorFilter(resources.getColor(R.color.Red))
                            }
                        }
                    }

                })
        }
        // Runs after the listeners are set. The reply then fills the fields those listeners read.
        loadData()
        // Show the market title in the toolbar only while the header is fully collapsed
        htab_appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The offset is 0 when the header is fully expanded and minus totalScrollRange
                // when fully collapsed. Only the collapsed state makes this zero, hides the header
                // block and shows the title.
                if (Math.abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
                    rl.visibility = View.GONE
                    if (supportActionBar != null)
                        supportActionBar?.setTitle(marketTitle.text)
                } else {
                    if (supportActionBar != null)
                        supportActionBar?.setTitle("")
                    rl.visibility = View.VISIBLE
                }

            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the Up arrow closes the screen, but every item is reported as handled.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    /**
     * Fetches the market whose id is in the launching intent, or 0 if the intent has none. On
     * success it fills the header, sets up the contact popup and share button, and rebuilds the
     * four tabs. A loading dialog covers the request and is closed on failure or on a reply.
     */
    fun loadData() {
        val dialog = Helper.showDialog(this@MarketProfile, true)
            .content("در حال دریافت اطلاعات...")
            .show()
        apiService.getMarketProfile(User.getToken(this), intent.getIntExtra("id", 0))
            .enqueue(object : Callback<Profile> {
                override fun onFailure(call: Call<Profile>?, t: Throwable?) {
                    // A failure only closes the dialog. The screen keeps whatever an earlier load
                    // showed.
                    Log.d("DevLog", "ok")
                    dialog.dismiss()
                }

                override fun onResponse(call: Call<Profile>?, response: Response<Profile>?) {
                    // A reply for a screen that has closed is dropped: Glide refuses to load
                    // into a destroyed activity.
                    if (isDestroyed) return
                    dialog.dismiss()
                    // A reply whose success field is not 1 is ignored apart from closing the
                    // dialog.
                    if (response?.body()?.success == 1) {
                        val result = response?.body()?.result
                        GlideApp.with(this@MarketProfile).load(result?.banner).into(marketImage)
                        GlideApp.with(this@MarketProfile).load(result?.picture).into(marketLogo)
                        // The id is padded to at least three digits. With title "Shop" and id 7
                        // this shows "Shop (007)", while id 1234 stays "1234".
                        marketTitle.text =
                            result?.title + " (" + String.format("%03d", result?.id) + ")"
                        supportActionBar?.setTitle("")

                        // From here on result is used without safe calls, so a success reply
                        // without a result throws at this line.
                        marketId = result!!.id
                        marketDesc.text = result.slogan
                        // Only the followed state is applied here. A reload that finds the market
                        // unfollowed leaves the icon and flag from before.
                        if (result.isFavorite == 1) {
                            GlideApp.with(this@MarketProfile).load(R.drawable.favorite_fill)
                                .into(marketFollower)
                            marketFollower.setColorFilter(resources.getColor(R.color.Red))
                            isFavorite = 1
                        }
                        // The popup is built fresh on each tap from the result captured in this
                        // reply.
                        marketCall.setOnClickListener {
                            val popup = Helper.showDialog(this@MarketProfile, false)
                                .cancelable(true)
                                .customView(R.layout.main_popup, false)
                                .build()
                            popup.show()
                            // A transparent background leaves only the custom popup layout
                            // visible.
                            popup.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            val popupView = popup.customView!!
                            val title = popupView.findViewById<TextView>(R.id.title)
                            val phone = popupView.findViewById<TextView>(R.id.phone)
                            val mobile = popupView.findViewById<TextView>(R.id.mobile)
                            val sms = popupView.findViewById<TextView>(R.id.sms)
                            val telegram = popupView.findViewById<TextView>(R.id.telegram)
                            val website = popupView.findViewById<TextView>(R.id.website)
                            val rlPhone = popupView.findViewById<RelativeLayout>(R.id.rlPhone)
                            val rlMobile = popupView.findViewById<RelativeLayout>(R.id.rlMobile)
                            val rlSMS = popupView.findViewById<RelativeLayout>(R.id.rlSMS)
                            val rlTelegram = popupView.findViewById<RelativeLayout>(R.id.rlTelegram)
                            val rlWebsite = popupView.findViewById<RelativeLayout>(R.id.rlWebsite)
                            title.text = "اطلاعات تماس " + result.title
                            // Hide the contact rows that have no value
                            if (result.phoneNumbers?.phone1.isNullOrEmpty()) {
                                rlPhone.visibility = View.GONE
                            }
                            // phone2 feeds both the mobile call row and the SMS row, so an empty
                            // phone2 hides both.
                            if (result.phoneNumbers?.phone2.isNullOrEmpty()) {
                                rlMobile.visibility = View.GONE
                                rlSMS.visibility = View.GONE
                            }
                            if (result.telegram.isNullOrEmpty()) {
                                rlTelegram.visibility = View.GONE
                            }
                            if (result.website.isNullOrEmpty()) {
                                rlWebsite.visibility = View.GONE
                            }
                            // These texts are set even on hidden rows. A null value would read as
                            // "null".
                            phone.text = "تماس با فروشگاه: " + result.phoneNumbers?.phone1
                            mobile.text = "تماس با موبایل: " + result.phoneNumbers?.phone2
                            sms.text = "ارسال پیامک به موبایل: " + result.phoneNumbers?.phone2
                            telegram.text = "ارسال پیام به آی دی تلگرام: " + result.telegram
                            website.text = "مشاهده ی وبسایت/کانال تلگرام: " + result.website
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call. Uri.fromParts builds the tel: URI from the raw
                            // number.
                            rlPhone.setOnClickListener {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.fromParts("tel", result.phoneNumbers?.phone1, null)
                                    )
                                )
                            }
                            rlMobile.setOnClickListener {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.fromParts("tel", result.phoneNumbers?.phone2, null)
                                    )
                                )
                            }
                            rlSMS.setOnClickListener {
                                // The smsto: scheme with ACTION_SENDTO sends the user to a
                                // messaging app addressed to phone2.
                                val uri = Uri.parse("smsto:" + result.phoneNumbers?.phone2)
                                startActivity(Intent(Intent.ACTION_SENDTO, uri))
                            }
                            rlTelegram.setOnClickListener {
                                val telegramIntent = Intent(Intent.ACTION_VIEW)
                                // The telegram value is parsed as a full URI. If no installed app
                                // can handle it, startActivity throws ActivityNotFoundException
                                // and a toast shows instead.
                                telegramIntent.data = Uri.parse(result.telegram)
                                try {
                                    startActivity(telegramIntent)
                                } catch (e: ActivityNotFoundException) {
                                    Toast.makeText(this@MarketProfile, "برنامه ای برای باز کردن این آدرس یافت نشد", Toast.LENGTH_LONG).show()
                                }
                            }
                            rlWebsite.setOnClickListener {
                                val websiteIntent = Intent(Intent.ACTION_VIEW)
                                // Same handling as the Telegram row: any installed app that can
                                // view the website URI may open it, and the case with no such app
                                // is caught.
                                websiteIntent.data = Uri.parse(result.website)
                                try {
                                    startActivity(websiteIntent)
                                } catch (e: ActivityNotFoundException) {
                                    Toast.makeText(this@MarketProfile, "برنامه ای برای باز کردن این آدرس یافت نشد", Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                        marketRate.rating = result.score.toFloat()
                        marketFollowerCount.text = result.followersCount.toString()
                        // Keeps the counter in step with the server so later follow taps count
                        // from this value.
                        followerCount = result.followersCount

                        val fragmentManager = supportFragmentManager
                        val adapter = ViewPagerAdapter(fragmentManager)
                        // Joins the groups with a trailing comma, which is cut off below.
                        // ["a","b"] gives "a,b," and then "a,b". Null or empty groups give "".
                        var groups = ""
                        if (result.groups != null) {
                            for (item in result.groups!!) {
                                groups += "$item,"
                            }
                        }
                        val intro = Intro().newInstance(
                            result.description, if (groups.isEmpty()) "" else groups.substring(
                                0,
                                groups.length - 1
                            ), result.phoneNumbers?.phone1, result.phoneNumbers?.phone2,
                            result.website, result.telegram, result.address
                        )
                        // The share text uses the same three-digit padded id as the header title.
                        marketShare.setOnClickListener {
                            val shareIntent = Intent(android.content.Intent.ACTION_SEND)
                            shareIntent.type = "text/plain"
                            shareIntent.putExtra(
                                android.content.Intent.EXTRA_SUBJECT,
                                "فروشگاه " + result.title
                            )
                            val id = String.format("%03d", result.id)
                            shareIntent.putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                "فروشگاه " + result.title + " (" + id + ")\n" +
                                        "آدرس: " + result.address + "\n" +
                                        "شماره تماس: " + result.phoneNumbers?.phone1 + "\n" +
                                        "شماره همراه: " + result.phoneNumbers?.phone2 + "\n" +
                                        "اطلاعات بیشتر دراپلیکیشن آنا مد" + "\n" +
                                        "" + "http://shop-directory.example/market/" + result.id + ""

                            )
                            // The chooser lets the user pick the app that receives the plain-text
                            // message.
                            startActivity(Intent.createChooser(shareIntent, "معرفی به دوستان توسط"))
                        }
                        // Any value other than 1, including a null result, sets the shared flag to
                        // false.
                        isOwner = (response?.body()?.result?.isOwner == 1)
                        // Tabs appear in the order they are added. Title and fragment share an
                        // index in the adapter.
                        adapter.addFragment(intro, "معرفی")
                        adapter.addFragment(
                            Product().newInstance(result.id),
                            "محصولات"
                        )
                        adapter.addFragment(Offer().newInstance(result.id), "حراجی ها")
                        adapter.addFragment(Comment().newInstance(result.id), "نظرات")
                        // A new adapter is set on every successful load, so each resume replaces
                        // the tab pages.
                        viewpager.setAdapter(adapter)
                        // A limit of 4 pages on each side is more than the three other pages, so
                        // all four tabs stay alive while the user switches between them.
                        viewpager.setOffscreenPageLimit(4)
                        // Creates one tab per adapter page and takes the names from getPageTitle.
                        tabs.setupWithViewPager(viewpager)
                        tabs.setTabTextColors(
                            resources.getColor(R.color.white),
                            resources.getColor(R.color.colorAccent)
                        )
                        tabs.setSelectedTabIndicatorColor(resources.getColor(R.color.colorAccent))
                        // Walks the TabLayout's children: child 0 is taken as the strip, and each
                        // of its children is a tab view. Every TextView inside gets the app font.
                        // This depends on TabLayout's internal view order and on the tabs being
                        // created by the setup call above.
                        val vg = tabs.getChildAt(0) as ViewGroup
                        for (j in 0 until vg.childCount) {
                            val vgTab = vg.getChildAt(j) as ViewGroup
                            for (i in 0 until vgTab.childCount) {
                                val tabViewChild = vgTab.getChildAt(i)
                                if (tabViewChild is TextView) {
                                    tabViewChild.setTypeface(
                                        Fonts.getFont(this@MarketProfile),
                                        Typeface.NORMAL
                                    )
                                }
                            }
                        }
                    }
                }

            })
    }

    /**
     * Wraps the context with Calligraphy so the text views in this screen use its custom font
     * setup.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment must run for every page before
     * the adapter is given to the pager, because getCount reads the list size.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            // FragmentPagerAdapter calls this only when it has no fragment stored for the
            // position. The index must be below getCount.
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Uses the same index as mFragmentList, so the two lists must grow together, which
            // only addFragment does.
            return mFragmentTitleList[position]
        }
    }
}
