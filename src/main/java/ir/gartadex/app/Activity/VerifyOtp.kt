/*
 * Drives the one-time-code check for a mobile number. A 60-second countdown on the shared handler
 * decrements the timer field, and that field also gates the resend click. Resending calls the
 * login endpoint and restarts the countdown. The verify button sends the typed code, and on
 * acceptance saves the returned user, tags it in OneSignal and chooses the next screen from the
 * stored user type. The other button returns to Login, and destroying the screen clears every
 * pending tick.
 */
package ir.gartadex.app.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.onesignal.OneSignal
import ir.gartadex.app.Helper.Helper.Keys
import ir.gartadex.app.Helper.Helper.Read
import ir.gartadex.app.Helper.Helper.Write
import ir.gartadex.app.Helper.Helper.setWindowConfig
import ir.gartadex.app.Helper.Helper.showDialog
import ir.gartadex.app.Helper.Helper.showSnackBar
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface
import kotlinx.android.synthetic.main.activity_verify_otp.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

public class VerifyOtp : AppCompatActivity() {

    /**
     * Seconds left before a resend is allowed; zero means the resend label is active.
     */
    var timer : Int  = 60
    /** Runs the countdown; what it still holds is dropped when the screen is destroyed. */
    val handler = Handler()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_otp)

        setWindowConfig(this,window,R.color.colorPrimary)

        val apiService = ApiClient.client.create(ApiInterface::class.java)
        // Counts down once per second until a new code may be requested
        handler.postDelayed(object : Runnable {
            internal var runnable: Runnable = this
            override fun run() {
                // Pre-decrement, so the first tick shows "00:59" and later ones drop the padding
                // ("00:9"); the tick that reaches zero is overwritten on the next line.
                verifyTimer.text = "00:" + --timer
                if (timer == 0) {
                    verifyTimer.text = "ارسال مجدد کد فعالسازی"
                } else {
                    // Re-posts itself each second until zero, so only one tick is pending per
                    // countdown.
                    handler.postDelayed(runnable, 1000)
                }
            }
        }, 1000)

        verifyTimer.setOnClickListener( object :  View.OnClickListener{
            override fun onClick(v: View?) {
                // Clicks during the countdown do nothing.
                if (timer == 0) {
                    val dialog = showDialog(
                        this@VerifyOtp,
                        true
                    ).content("در حال ارسال اطلاعات").show()
                    // The mobile is read from stored preferences; `!!` throws if that read yields
                    // null.
                    apiService.login(Read(Keys.Mobile,"",this@VerifyOtp)!!)
                        .enqueue(object : Callback<User> {
                            override fun onResponse(
                                call: Call<User>?,
                                response: Response<User>?
                            ) {
                                dialog.dismiss()
                                if (response != null && response.code() == 200) {
                                    // A missing body gives null here, which is not 0, so it also
                                    // restarts the countdown.
                                    if (response.body()?.success != 0) {

                                        // Reset before posting, or the new ticks would count from
                                        // zero into negatives and never stop.
                                        timer = 60
                                        handler.postDelayed(object : Runnable {
                                            internal var runnable: Runnable = this
                                            override fun run() {
                                                verifyTimer.text = "00:" + --timer
                                                if (timer == 0) {
                                                    verifyTimer.text = "ارسال مجدد کد فعالسازی"
                                                } else {
                                                    handler.postDelayed(runnable, 1000)
                                                }
                                            }
                                        }, 1000)
                                    } else {

                                        showDialog(this@VerifyOtp,
                                            false)
                                            .content(response.body()?.message!!).positiveText("تایید").show()
                                    }
                                }
                            }

                            override fun onFailure(call: Call<User>?, t: Throwable?) {
                                dialog.dismiss()
                                showSnackBar(this@VerifyOtp,findViewById(android.R.id.content),"خطا در ارسال اطلاهات")
                            }

                        })
                }
            }

        })
        verifyChange.setOnClickListener( object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Returns to the number-entry screen, and finish keeps this screen off the back
                // stack.
                startActivity(Intent(this@VerifyOtp,Login::class.java))
                finish()
            }

        })

        verifyButton.setOnClickListener( object : View.OnClickListener{
            override fun onClick(v: View?) {
                val dialog = showDialog(
                    this@VerifyOtp,
                    true
                ).content("در حال ارسال اطلاعات").show()
                // The mobile comes from User.getMobile, not from the preference read used for
                // resend.
                apiService.verifyOtp(verifyCode.text.toString(),User.getMobile(this@VerifyOtp)!!)
                    .enqueue(object : Callback<User> {
                        override fun onResponse(
                            call: Call<User>?,
                            response: Response<User>?
                        ) {
                            dialog.dismiss()
                            // A reply with no body (an error status) shows the connection error and
                            // an explicit success of 0 the server message; both stop here. Every
                            // other response goes on to save the session.
                            if (response?.body() == null) {
                                showSnackBar(this@VerifyOtp,findViewById(android.R.id.content),"خطا در برقراری ارتباط")
                                return
                            }
                            if (response != null && response.body()?.success == 0) {
                                showDialog(this@VerifyOtp,
                                    false)
                                    .content(response.body()!!.message).positiveText("تایید").show()
                                return
                            }
                            // Saves the returned user as the session.
                            User.saveSession(this@VerifyOtp,response?.body()!!)
                            // Tags the device with the user id so pushes can target this user.
                            OneSignal.sendTag("user_id",response?.body()?.id.toString())
                            // Type defaults to 0 when unset. With 0, navigation happens only when
                            // the returned groupId is 0, which leads to UserType.
                            if (Read(Keys.Type,0,this@VerifyOtp) == 0){
                                if (response?.body()?.groupId == 0) {
                                    startActivity(Intent(this@VerifyOtp,UserType::class.java))
                                     finish()
                                }
                            } else {
                                // Flags that a user type is already known before opening Main.
                                Write(Keys.AddedUserType,true,this@VerifyOtp)
                                startActivity(Intent(this@VerifyOtp,Main::class.java))
                                 finish()
                            }
                        }

                        override fun onFailure(call: Call<User>?, t: Throwable?) {
                            dialog.dismiss()
                            showSnackBar(this@VerifyOtp,findViewById(android.R.id.content),"خطا در برقراری ارتباط")
                        }

                    })
            }

        })
    }

    override fun onDestroy() {
        // A null token removes every pending runnable, so no tick touches the views after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the context so Calligraphy fonts apply to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
