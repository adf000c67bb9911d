// View accessors for layout/activity_add_product.xml, as the Kotlin Android Extensions plugin generates them.
package kotlinx.android.synthetic.main.activity_add_product

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.suke.widget.SwitchButton
import ir.gartadex.app.R

/**
 * Every read runs findViewById again. Reading before setContentView, or from an activity showing
 * another layout, finds no view, and the cast to the declared class is checked at that moment.
 */
val Activity.spinnerGroup: Spinner get() = findViewById(R.id.spinnerGroup)
/**
 * spinnerGroup, marketCover, marketButton and imgBack share their names with the add-market
 * accessors. Only the imported package decides which set is used.
 */
val Activity.marketCover: ImageView get() = findViewById(R.id.marketCover)
val Activity.addProductCover: TextView get() = findViewById(R.id.addProductCover)
val Activity.pictureRecyclerView: RecyclerView get() = findViewById(R.id.pictureRecyclerView)
/**
 * productTitle here is an EditText. The product profile package has a TextView of the same name,
 * so importing both makes the name ambiguous.
 */
val Activity.productTitle: EditText get() = findViewById(R.id.productTitle)
val Activity.productBanner: EditText get() = findViewById(R.id.productBanner)
val Activity.productGeneral: EditText get() = findViewById(R.id.productGeneral)
val Activity.productWholeSaler: EditText get() = findViewById(R.id.productWholeSaler)
val Activity.productRetailer: EditText get() = findViewById(R.id.productRetailer)
val Activity.productDiscount: EditText get() = findViewById(R.id.productDiscount)
/**
 * offerSwitch is typed as the library's SwitchButton, so the layout must use that class for this
 * id.
 */
val Activity.offerSwitch: SwitchButton get() = findViewById(R.id.offerSwitch)
val Activity.featureTitle1: EditText get() = findViewById(R.id.featureTitle1)
val Activity.featureValue1: EditText get() = findViewById(R.id.featureValue1)
val Activity.featureTitle2: EditText get() = findViewById(R.id.featureTitle2)
val Activity.featureValue2: EditText get() = findViewById(R.id.featureValue2)
val Activity.marketButton: Button get() = findViewById(R.id.marketButton)
val Activity.imgBack: ImageButton get() = findViewById(R.id.imgBack)
