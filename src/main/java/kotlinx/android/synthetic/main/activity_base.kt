// View accessors for layout/activity_base.xml, as the Kotlin Android Extensions plugin generates them.
package kotlinx.android.synthetic.main.activity_base

import android.app.Activity
import android.support.design.widget.NavigationView
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import ir.gartadex.app.R

/**
 * Each getter looks the view up on every read. drawer_layout, nav_view, bottom_navigation and
 * view_pager are typed to the exact classes the layout must declare for those ids.
 */
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)
val Activity.bottom_navigation: AHBottomNavigation get() = findViewById(R.id.bottom_navigation)
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)
/**
 * imgMenu is an ImageView while imgBack is an ImageButton. Changing either class in the layout
 * makes the cast fail when the getter is read.
 */
val Activity.imgMenu: ImageView get() = findViewById(R.id.imgMenu)
val Activity.imgBack: ImageButton get() = findViewById(R.id.imgBack)
val Activity.userName: TextView get() = findViewById(R.id.userName)
