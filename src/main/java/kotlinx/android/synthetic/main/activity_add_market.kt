// View accessors for layout/activity_add_market.xml, as the Kotlin Android Extensions plugin generates them.
package kotlinx.android.synthetic.main.activity_add_market

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import com.makeramen.roundedimageview.RoundedImageView
import ir.gartadex.app.R

/**
 * Each getter calls findViewById on every read and caches nothing. The view must therefore be in
 * the activity's current content view. If a view of another class sits under the id, the cast to
 * the declared type fails at that read.
 */
val Activity.spinnerGroup: Spinner get() = findViewById(R.id.spinnerGroup)
val Activity.marketCover: ImageView get() = findViewById(R.id.marketCover)
val Activity.marketLogo: RoundedImageView get() = findViewById(R.id.marketLogo)
/**
 * The market profile package has a marketTitle of the same name that is a TextView. The import
 * line decides which type and layout apply.
 */
val Activity.marketTitle: EditText get() = findViewById(R.id.marketTitle)
val Activity.marketBanner: EditText get() = findViewById(R.id.marketBanner)
val Activity.marketDesc: EditText get() = findViewById(R.id.marketDesc)
val Activity.marketPhone1: EditText get() = findViewById(R.id.marketPhone1)
val Activity.marketPhone2: EditText get() = findViewById(R.id.marketPhone2)
val Activity.marketEmail: EditText get() = findViewById(R.id.marketEmail)
val Activity.marketWebsite: EditText get() = findViewById(R.id.marketWebsite)
val Activity.marketAddress: EditText get() = findViewById(R.id.marketAddress)
/**
 * marketButton and imgBack also exist under the same names in the add-product package.
 */
val Activity.marketButton: Button get() = findViewById(R.id.marketButton)
val Activity.imgBack: ImageButton get() = findViewById(R.id.imgBack)
