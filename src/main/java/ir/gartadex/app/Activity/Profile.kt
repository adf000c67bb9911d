/*
 * Screen where the signed-in user edits first name, last name and email and sends them to the
 * server. onCreate sets one font on the three input layouts and wires the OK button. A click opens
 * a progress dialog, reads the three fields and enqueues updateProfile with the stored token. Each
 * callback shows a toast and dismisses that dialog: a fixed connection-error text on failure, or
 * the server's "message" field on a response. attachBaseContext wraps the context so the
 * Calligraphy fonts reach the inflated views.
 */
package ir.gartadex.app.Activity

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import android.widget.Toast
import ir.gartadex.app.Helper.Fonts
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class Profile : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        findViewById<TextInputLayout>(R.id.profileEmailLayout).typeface = Fonts.getFont(this)
        findViewById<TextInputLayout>(R.id.profileNameLayout).typeface = Fonts.getFont(this)
        findViewById<TextInputLayout>(R.id.profileLastNameLayout).typeface = Fonts.getFont(this)

        findViewById<TextView>(R.id.profileOKButton).setOnClickListener {
            // The dialog opens before the request is enqueued, and only the two callbacks below
            // close it.
            val dialog = Helper.showDialog(this, true).content("در حال ارسال اطلاعات").show()
            ApiClient.client.create(ApiInterface::class.java).updateProfile(
                    User.getToken(this),
                    findViewById<TextInputLayout>(R.id.profileNameLayout).editText!!.text.toString(),
                    findViewById<TextInputLayout>(R.id.profileLastNameLayout).editText!!.text.toString(),
                    findViewById<TextInputLayout>(R.id.profileEmailLayout).editText!!.text.toString()
            ).enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    Toast.makeText(this@Profile, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                    dialog.dismiss()
                }

                override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                    // The body stream is read once with string() and parsed as JSON. Its "message"
                    // text is shown whatever the request's outcome, so the server decides the
                    // wording.
                    Toast.makeText(this@Profile, JSONObject(response?.body()!!.string()).getString("message"), Toast.LENGTH_LONG).show()
                    dialog.dismiss()
                }
            })
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // The wrap must happen here, before any view is inflated, for Calligraphy to apply its
        // font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
