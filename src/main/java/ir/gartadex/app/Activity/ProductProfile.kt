/*
 * Shows one product's profile screen: it fetches the product by the "id" intent extra, then fills
 * the header, the price, the like state, a picture strip and a two-tab pager with the reply. The
 * like button and the profile callback share productId, isFavorite and followerCount. The profile
 * reply seeds these fields, and each successful like call flips them. Listeners that use the reply
 * (market, call, share) are attached only inside the success branch, so before the reply arrives
 * those views do nothing. The activity also implements ProductInterface, so the picture strip
 * adapter receives it and changeImage can load a chosen URL into the header image.
 */
package ir.gartadex.app.Activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import ir.gartadex.app.Adapter.Product.Picture
import ir.gartadex.app.Fragment.ProductProfile.Comment
import ir.gartadex.app.Fragment.ProductProfile.Intro
import ir.gartadex.app.Helper.Fonts
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.Product.Profile
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import kotlinx.android.synthetic.main.activity_product_profile.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class ProductProfile : AppCompatActivity(), ProductInterface {

    /**
     * productId stays 0 until the profile response sets it. A like tap before that does nothing.
     */
    var productId: Int = 0
    /**
     * Liker count shown beside the like button. It starts from followersCount in the reply and
     * then moves by one on each successful toggle.
     */
    var followerCount: Int = 0
    /**
     * Used as a 0/1 flag: 1 when the current user has liked the product. It decides which way the
     * next successful toggle goes.
     */
    var isFavorite: Int = 0

    /**
     * Loads the given URL into the large header image, replacing whatever picture is shown there.
     */
    override fun changeImage(url: String) {
        GlideApp.with(this)
            .load(url)
            .into(productImage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_profile)
        setSupportActionBar(htab_toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        htab_appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // Fully collapsed: hide the header block and show the title in the action bar
                if (Math.abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
                    val rl = findViewById<RelativeLayout>(R.id.rl)
                    rl.visibility = View.GONE
                    if (supportActionBar != null) {
                        supportActionBar!!.title = productTitle.text
                    }
                } else {
                    if (supportActionBar != null) {
                        // Any partly expanded state clears the action-bar title, because the
                        // header block already shows the product title.
                        supportActionBar!!.title = ""
                    }
                    val rl = findViewById<RelativeLayout>(R.id.rl)
                    rl.visibility = View.VISIBLE
                }
            }
        })

        val apiService = ApiClient.client.create(ApiInterface::class.java)
        productLike.setOnClickListener {
            if (productId == 0) return@setOnClickListener
            // The server is sent only the token and product id, not the desired state, so the
            // local flags below assume the call flipped the like.
            apiService.setProductFavorite(User.getToken(this@ProductProfile), productId)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>?,
                        response: Response<ResponseBody>?
                    ) {
                        // A ResponseBody can be read as a string only once, so the JSON is parsed
                        // from this single read; an error status reads as a failure.
                        val obj = Helper.json(response)
                        if (obj.getInt("success") == 1) {
                            // Toggles from the current flag. For example, not liked with a count
                            // of 5 becomes liked with a count of 6 and a red filled icon, and the
                            // next success returns it to 5.
                            if (isFavorite == 1) {
                                GlideApp.with(this@ProductProfile).load(R.drawable.favorite_blank).into(productLike)
                                productLike.setColorFilter(resources.getColor(R.color.white))
                                isFavorite = 0
                                followerCount--
                                productLikeLabel.text = followerCount.toString()
                            } else {
                                GlideApp.with(this@ProductProfile).load(R.drawable.favorite_fill).into(productLike)
                                productLike.setColorFilter(resources.getColor(R.color.Red))
                                followerCount++
                                isFavorite = 1
                                productLikeLabel.text = followerCount.toString()
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        Log.d("sample", "")
                        // Only a toast is shown on failure, so the icon, count and flag keep their
                        // previous values.
                        Toast.makeText(this@ProductProfile, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                    }
                })
        }

        // With no "id" extra the request is sent with id 0.
        apiService.getProductProfile(User.getToken(this@ProductProfile), intent.getIntExtra("id", 0))
            .enqueue(object : Callback<Profile> {
                override fun onResponse(
                    call: Call<Profile>?,
                    response: Response<Profile>?
                ) {
                    // A reply for a screen that has closed is dropped: Glide refuses to load into
                    // a destroyed activity.
                    if (isDestroyed) return
                    // A null response or a success value other than 1 leaves the screen unfilled
                    // without any message.
                    if (response != null && response.body()?.success == 1) {

                        GlideApp.with(this@ProductProfile).load(response.body()?.result?.picture)
                            .into(productImage)
                        productId = response.body()!!.result!!.id
                        productTitle.text = response.body()!!.result!!.title
                        // Builds the product code from the market id padded to 3 digits followed
                        // by the product id padded to 4. For example, marketId 7 and id 42 give
                        // "0070042".
                        productCode.text = "کد محصول: " + String.format("%03d", response.body()!!.result!!.marketId) + String.format("%04d", response.body()!!.result!!.id)
                        if (supportActionBar != null) {
                            supportActionBar!!.title = ""
                        }
                        // Fragments are added in order, Intro first and Comment second, and that
                        // order becomes the tab order once the adapter is attached below.
                        val adapter =
                            ViewPagerAdapter(supportFragmentManager)

                        productView.text = response.body()!!.result!!.hits
                        // salePrice is a string, so empty or "0" both count as having no retail
                        // price, and a fixed wholesale-only label is shown instead.
                        if (response.body()!!.result!!.salePrice.isNotEmpty() &&
                            response.body()!!.result!!.salePrice != "0"
                        ) {
                            if (response.body()!!.result!!.discountPrice == 0) {
                                productPrice.text =
                                    response.body()!!.result!!.salePrice + " تومان"
                            } else {
                                // With a discount, the discount becomes the main price and the
                                // sale price is struck through beside it. For example, salePrice
                                // "120000" and discountPrice 100000 show "100000 تومان" with " /
                                // 120000 تومان" crossed out.
                                productBasePrice.text =
                                    " / " + response.body()!!.result!!.salePrice + " تومان"
                                productPrice.text =
                                    response.body()!!.result!!.discountPrice.toString() + " تومان"
                                productBasePrice.paintFlags = productBasePrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                            }
                        } else {
                            productPrice.text = ("فروش فقط عمده")
                        }

                        adapter.addFragment(
                            Intro().newInstance(
                                response.body()!!.result!!.description!!,
                                response.body()!!.result!!.group!!,
                                response.body()!!.result!!.marketName!!,
                                response.body()!!.result!!.marketIsFavor,
                                response.body()!!.result!!.marketScore,
                                response.body()!!.result!!.marketId,
                                response.body()!!.result!!.marketLogo,
                                response.body()!!.result!!.featureTitle1,
                                response.body()!!.result!!.featureValue1,
                                response.body()!!.result!!.featureTitle2,
                                response.body()!!.result!!.featureValue2,
                                productId)!!,
                            "توضیحات محصول"
                        )

                        // Only a value of 1 changes the icon and flag here, so any other value
                        // keeps isFavorite at 0.
                        if (response.body()!!.result!!.productIsFavor == 1) {
                            GlideApp.with(this@ProductProfile).load(R.drawable.favorite_fill).into(productLike)
                            productLike.setColorFilter(resources.getColor(R.color.Red))
                            isFavorite = 1
                        }

                        // The listener keeps a reference to this response and reads the market id
                        // from it when tapped.
                        marketProfile.setOnClickListener {
                            startActivity(
                                Intent(
                                    this@ProductProfile,
                                    MarketProfile::class.java
                                ).putExtra("id", response.body()!!.result!!.marketId)
                            )
                        }

                        // Phone numbers other than phone1 are not offered; a null phone1 is passed
                        // through to the popup unchanged.
                        productCall.setOnClickListener { v -> showPopupMenu(v, response.body()!!.result!!.marketPhones.phone1) }
                        productLikeLabel.text =
                            response.body()!!.result!!.followersCount.toString()
                        followerCount = response.body()!!.result!!.followersCount
                        adapter.addFragment(
                            Comment().newInstance(
                                response.body()!!.result!!.id
                            )!!, "نظرات"
                        )

                        // The main picture is appended to the reply's own pictures list, so it
                        // appears last in the strip after the gallery images.
                        response.body()!!.result!!.pictures.add(response.body()!!.result!!.picture)
                        val picture =
                            Picture(this@ProductProfile, response.body()!!.result!!.pictures, this@ProductProfile)
                        pictureRecyclerView.adapter = picture
                        pictureRecyclerView.layoutManager =
                            LinearLayoutManager(this@ProductProfile, LinearLayoutManager.HORIZONTAL, false)
                        picture.notifyDataSetChanged()

                        productShare.setOnClickListener {
                            val sharingIntent = Intent(Intent.ACTION_SEND)
                            sharingIntent.type = "text/plain"
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "محصول " + response.body()!!.result!!.title)
                            // The share text repeats the same 3+4-digit product code as the
                            // header, then adds the price, group, market and a link ending in the
                            // product id.
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, "محصول " + response.body()!!.result!!.title +
                                    "(" + String.format("%03d", response.body()!!.result!!.marketId) + String.format("%04d", response.body()!!.result!!.id) + ")" +
                                    "\nقیمت: " + response.body()!!.result!!.salePrice + " تومان " +
                                    "\nدسته بندی: " + response.body()!!.result!!.group +
                                    "\nنام فروشگاه: " + response.body()!!.result!!.market +
                                    "\n" + "اطلاعات بیشتر در اپلیکیشن آنا مد" +
                                    "\nhttp://shop.example/product/" + response.body()!!.result!!.id)
                            startActivity(Intent.createChooser(sharingIntent, "معرفی به دوستان توسط"))
                        }

                        // The adapter is attached only after both fragments are added, because
                        // FragmentPagerAdapter reads getCount and getItem from its lists.
                        viewpager.adapter = adapter
                        // A limit of 4 is above the two pages added, so neither tab's fragment is
                        // torn down when switching tabs.
                        viewpager.offscreenPageLimit = 4
                        tabs.setupWithViewPager(viewpager)
                        tabs.setSelectedTabIndicatorColor(resources.getColor(R.color.colorAccent))
                        // Apply the app font to the text views inside each tab
                        val vg = tabs.getChildAt(0) as ViewGroup
                        val tabsCount = vg.childCount
                        for (j in 0 until tabsCount) {
                            val vgTab = vg.getChildAt(j) as ViewGroup
                            val tabChildCount = vgTab.childCount
                            for (i in 0 until tabChildCount) {
                                val tabViewChild = vgTab.getChildAt(i)
                                if (tabViewChild is TextView) {
                                    tabViewChild.setTypeface(Fonts.getFont(this@ProductProfile), Typeface.NORMAL)
                                }
                            }
                        }
                    }
                }

            override fun onFailure(call: Call<Profile>?, t: Throwable?) {
                Log.d("Sample", "ok")
                Toast.makeText(this@ProductProfile, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
            }
        })

    }

    /**
     * Every item is reported as handled. Only the home arrow acts, closing this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this@ProductProfile.finish()
        }
        return true
    }

    /**
     * Opens a popup built from R.menu.call_menu that passes the phone either to the dialer or to
     * the messaging app.
     */
    private fun showPopupMenu(v: View, phone: String?) {
        val popupMenu = PopupMenu(this, v)
        val inflater = popupMenu.menuInflater
        inflater.inflate(R.menu.call_menu, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.call -> {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    val c = Intent(
                        Intent.ACTION_DIAL,
                        Uri.fromParts("tel", phone, null)
                    )
                    startActivity(c)
                }
                R.id.sms -> {
                    // An smsto URI with ACTION_SENDTO opens a new message addressed to the phone.
                    val uri = Uri.parse("smsto:" + phone)
                    val intent = Intent(Intent.ACTION_SENDTO, uri)
                    startActivity(intent)
                }
            }

            true
        }
        popupMenu.show()

    }

    // ViewPager Adapter
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        /**
         * mFragmentList and mFragmentTitleList are parallel: index i in one matches index i in the
         * other, and addFragment is the only method that appends to either.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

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

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }

    /**
     * The base context is wrapped by Calligraphy before onCreate inflates the layout, so the app
     * font can be applied to the views inflated in this activity.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
