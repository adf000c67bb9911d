// View accessors for layout/activity_market_profile.xml, as the Kotlin Android Extensions plugin generates them.
package kotlinx.android.synthetic.main.activity_market_profile

import android.app.Activity
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import ir.gartadex.app.R

/**
 * Each getter repeats findViewById on every read. Code that touches these views often, such as
 * scroll callbacks, pays for the lookup each time.
 */
val Activity.htab_toolbar: Toolbar get() = findViewById(R.id.htab_toolbar)
val Activity.htab_appbar: AppBarLayout get() = findViewById(R.id.htab_appbar)
val Activity.rl: RelativeLayout get() = findViewById(R.id.rl)
val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)
val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
/**
 * marketTitle and marketDesc are TextViews here but EditTexts in the add-market package. Import
 * the package that matches the layout set as content, or the cast fails.
 */
val Activity.marketImage: ImageView get() = findViewById(R.id.marketImage)
val Activity.marketLogo: RoundedImageView get() = findViewById(R.id.marketLogo)
val Activity.marketTitle: TextView get() = findViewById(R.id.marketTitle)
val Activity.marketDesc: TextView get() = findViewById(R.id.marketDesc)
/**
 * marketRate is typed as MaterialRatingBar, so the layout must use that class for this id.
 */
val Activity.marketRate: MaterialRatingBar get() = findViewById(R.id.marketRate)
/**
 * marketFollower, marketChat, marketCall and marketShare are plain ImageViews, so clicks are wired
 * on them directly rather than through any button type.
 */
val Activity.marketFollower: ImageView get() = findViewById(R.id.marketFollower)
val Activity.marketFollowerCount: TextView get() = findViewById(R.id.marketFollowerCount)
val Activity.marketChat: ImageView get() = findViewById(R.id.marketChat)
val Activity.marketCall: ImageView get() = findViewById(R.id.marketCall)
val Activity.marketShare: ImageView get() = findViewById(R.id.marketShare)
