// View accessors for layout/activity_user_type.xml, as the Kotlin Android Extensions plugin generates them.
package kotlinx.android.synthetic.main.activity_user_type

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import ir.gartadex.app.R

/**
 * Each getter calls findViewById on every read, with no caching.
 */
val Activity.userTypeRecyclerView: RecyclerView get() = findViewById(R.id.userTypeRecyclerView)
val Activity.loginTextLayout: LinearLayout get() = findViewById(R.id.loginTextLayout)
/**
 * The two icons are separate ImageViews, each looked up by its own id.
 */
val Activity.userTypeRightIcon: ImageView get() = findViewById(R.id.userTypeRightIcon)
val Activity.userTypeLeftIcon: ImageView get() = findViewById(R.id.userTypeLeftIcon)
/**
 * typeButton must be a Button in the layout, or the cast fails when the getter is read.
 */
val Activity.typeButton: Button get() = findViewById(R.id.typeButton)
