// View accessors for layout/activity_filter_market.xml, as the Kotlin Android Extensions plugin generates them.
package kotlinx.android.synthetic.main.activity_filter_market

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageButton
import ir.gartadex.app.R

val Activity.txtTitle: EditText get() = findViewById(R.id.txtTitle)
val Activity.productRecyclerView: RecyclerView get() = findViewById(R.id.productRecyclerView)
val Activity.imgBack: ImageButton get() = findViewById(R.id.imgBack)
