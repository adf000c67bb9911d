// View accessors for layout/activity_product_profile.xml, as the Kotlin Android Extensions plugin generates them.
package kotlinx.android.synthetic.main.activity_product_profile

import android.app.Activity
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import ir.gartadex.app.R

/**
 * htab_toolbar, htab_appbar, rl, tabs and viewpager have the same names and receiver as the market
 * profile accessors. Importing both packages with a wildcard makes these names ambiguous.
 */
val Activity.htab_toolbar: Toolbar get() = findViewById(R.id.htab_toolbar)
val Activity.htab_appbar: AppBarLayout get() = findViewById(R.id.htab_appbar)
val Activity.rl: RelativeLayout get() = findViewById(R.id.rl)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val Activity.productImage: ImageView get() = findViewById(R.id.productImage)
val Activity.productTitle: TextView get() = findViewById(R.id.productTitle)
val Activity.productCode: TextView get() = findViewById(R.id.productCode)
val Activity.productPrice: TextView get() = findViewById(R.id.productPrice)
val Activity.productBasePrice: TextView get() = findViewById(R.id.productBasePrice)
val Activity.productView: TextView get() = findViewById(R.id.productView)
/**
 * pictureRecyclerView has the same name and class as the add-product accessor.
 */
val Activity.pictureRecyclerView: RecyclerView get() = findViewById(R.id.pictureRecyclerView)
/**
 * productLike is an ImageView and productLikeLabel is a separate TextView. Changing the icon
 * therefore does not update the label; each must be set on its own.
 */
val Activity.productLike: ImageView get() = findViewById(R.id.productLike)
val Activity.productLikeLabel: TextView get() = findViewById(R.id.productLikeLabel)
val Activity.marketProfile: TextView get() = findViewById(R.id.marketProfile)
val Activity.productCall: ImageView get() = findViewById(R.id.productCall)
val Activity.productShare: ImageView get() = findViewById(R.id.productShare)
