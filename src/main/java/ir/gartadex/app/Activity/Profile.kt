package ir.gartadex.app.Activity

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import ir.gartadex.app.Helper.Fonts
import ir.gartadex.app.R
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Profile : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // The same font goes on all three floating hint labels, which the Calligraphy wrapper
        // below does not reach.
        findViewById<TextInputLayout>(R.id.profileEmailLayout).typeface = Fonts.getFont(this)
        findViewById<TextInputLayout>(R.id.profileNameLayout).typeface = Fonts.getFont(this)
        findViewById<TextInputLayout>(R.id.profileLastNameLayout).typeface = Fonts.getFont(this)

        findViewById<TextView>(R.id.profileOKButton).setOnClickListener {

        }
    }

    /**
     * Wrapping the base context lets Calligraphy apply its configured font to every view this
     * layout inflates.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
