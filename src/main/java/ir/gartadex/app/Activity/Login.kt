/*
 * Routes the user at launch and otherwise runs the mobile-number login step. A logged-in user who
 * lacks the AddedUserType flag is sent to UserType, and any other logged-in user goes to Main,
 * carrying the link's type and numeric id when the launching intent holds a matching link. A user
 * who is not logged in gets the login form, whose button checks the entered number's length and
 * sends it to the login endpoint. A successful reply stores the number and the returned type, then
 * opens VerifyOtp. Each branch that navigates away calls finish so Login leaves the back stack.
 */
package ir.gartadex.app.Activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog

import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

@Suppress("DEPRECATION")
class Login : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Helper.Read is given false as its default, so a flag that was never written counts as
        // not set and sends a logged-in user to UserType.
        if (User.isLoggedIn(this) && !Helper.Read(Helper.Keys.AddedUserType, false, this)) {
            val intent = Intent(this, UserType::class.java)
            startActivity(intent)
            finish()
        } else if (User.isLoggedIn(this)) {
            // Read before the next line declares a local val named intent, so this is still the
            // activity's launching intent and not the new one.
            val data = intent.data
            val intent = Intent(this, Main::class.java)
            // A link opens a profile only with a numeric second path segment; any other link
            // opens Main alone.
            val id = data?.pathSegments?.getOrNull(1)?.toIntOrNull()
            if (data != null && id != null) {
                intent.putExtra("type", data.pathSegments[0])
                intent.putExtra("id", id)
            }
            startActivity(intent)
            finish()
        } else {
            // Window setup runs only in this branch, because the other two branches leave the
            // activity at once.
            Helper.setWindowConfig(this, window, R.color.colorPrimary)
            val apiInterface: ApiInterface = ApiClient.client.create(ApiInterface::class.java)
            findViewById<TextView>(R.id.loginButton).setOnClickListener(object : View.OnClickListener {
                @SuppressLint("ShowToast")
                override fun onClick(view: View?) {
                    val mobile: EditText = findViewById(R.id.loginMobile)
                    //Make sure user enter her/his mobile number
                    if (mobile.text.toString().length < 11) {
                        val toast: Toast = Toast.makeText(this@Login, "شماره تلفن همراه باید 11 رقم باشد", Toast.LENGTH_LONG)
                        toast.show()

                        return
                    }
                    // Opened before the request is sent and closed in both callbacks.
                    val dialog: MaterialDialog = Helper.showDialog(this@Login, true).content("در حال ارسال اطلاعات").show()

                    //Send user mobile number to server
                    apiInterface.login(findViewById<EditText>(R.id.loginMobile).text.toString().trim()).enqueue(object : Callback<User> {
                        // Covers network or conversion failures: the dialog closes and a snackbar
                        // is shown on the content view.
                        override fun onFailure(call: Call<User>?, t: Throwable?) {
                            dialog.dismiss()
                            Helper.showSnackBar(this@Login, findViewById(android.R.id.content), "خطا در ارسال اطلاعات")
                        }

                        override fun onResponse(call: Call<User>?, response: Response<User>?) {
                            dialog.dismiss()
                            if (response != null) {
                                // Only HTTP 200 is handled. Other status codes close the dialog
                                // and show nothing.
                                if (response.code() == 200) {
                                    // A success of 0 shows the server's message in a dialog. Any
                                    // other success value is treated as acceptance.
                                    if (response.body()?.success == 0) {
                                        Helper.showDialog(this@Login, false).content(response.body()?.message!!).positiveText("تایید").show()
                                    } else {
                                        // The untrimmed field text is stored, even though the
                                        // request sent the trimmed text.
                                        Helper.Write(Helper.Keys.Mobile, findViewById<EditText>(R.id.loginMobile).text.toString(), this@Login)
                                        Helper.Write(Helper.Keys.Type, response.body()?.type!!, this@Login)
                                        val intent = Intent(this@Login, VerifyOtp::class.java)
                                        startActivity(intent)
                                        // finish removes Login from the back stack, so pressing
                                        // back on VerifyOtp does not return here.
                                        finish()
                                    }
                                }
                            }
                        }
                    })
                }
            })
        }
    }

    /**
     * Wraps the base context so Calligraphy can apply its configured fonts to this activity's
     * views.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

}
