/*
 * Robolectric tests for signing in. Each test drives Login and VerifyOtp through the helpers
 * start, next, signIn and waitUntil against the one local API server held by Api. It then checks
 * which screen the app opens and what it saved through User and Helper. Server replies arrive on
 * other threads, so any check that follows a request waits in waitUntil, which pumps the main
 * looper. Tests take a fresh number from Api.newMobile because the server's users and one-time
 * codes last for the whole run.
 */
package ir.gartadex.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.onesignal.OneSignal
import ir.gartadex.app.Activity.Login
import ir.gartadex.app.Activity.Main
import ir.gartadex.app.Activity.ProductProfile
import ir.gartadex.app.Activity.UserType
import ir.gartadex.app.Activity.VerifyOtp
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun appStartsOnLogin() {
        assertTrue(app is GheshminehApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(Login::class.java.name, launch.component!!.className)
        val login = start(Login::class.java, launch)
        assertTrue(login.findViewById<android.view.View>(R.id.loginMobile).isShown)
    }

    @Test
    fun newNumberSignsInAndPicksAType() {
        val mobile = Api.newMobile()
        val opened = signIn(mobile)
        assertEquals(UserType::class.java.name, opened.component!!.className)
        assertEquals(mobile, User.getMobile(app))
        // For an unknown number the server's login creates a user with the default type 0, which
        // the app stores here and answers by opening UserType.
        assertEquals(0, Helper.Read(Helper.Keys.Type, -1, app))
        assertTrue(User.isLoggedIn(app))
        // The server's verify gives the user a random token; the app keeps it with the same
        // "Bearer " prefix the server compares in its authorization check.
        assertEquals("Bearer " + Api.user(mobile).token, User.getToken(app))
    }

    @Test
    fun knownTypeGoesToMain() {
        val opened = signIn(Api.existing(type = 5).mobile)
        assertEquals(Main::class.java.name, opened.component!!.className)
        assertTrue(Helper.Read(Helper.Keys.AddedUserType, false, app))
    }

    @Test
    fun shortNumberOnlyToasts() {
        val login = start(Login::class.java)
        login.type(R.id.loginMobile, "0912123")
        login.click(R.id.loginButton)
        // Checked right after the click without pumping the looper, so this toast comes from
        // Login's own length check and not from a server reply.
        assertEquals("شماره تلفن همراه باید 11 رقم باشد", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun refusedNumberShowsServerMessage() {
        val login = start(Login::class.java)
        // Eleven digits pass the length check, but the server's login only takes numbers matching
        // 09 and nine more digits, so the refusal comes back as a dialog.
        login.type(R.id.loginMobile, "12345678901")
        login.click(R.id.loginButton)
        waitUntil("the refusal") { latestDialogText() == "شماره تلفن همراه معتبر نیست" }
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(User.isLoggedIn(app))
    }

    @Test
    fun wrongCodeIsRefused() {
        val mobile = Api.newMobile()
        val login = start(Login::class.java)
        login.type(R.id.loginMobile, mobile)
        login.click(R.id.loginButton)
        val verify = next(login, VerifyOtp::class.java)
        val code = Api.server.otpFor(mobile)!!
        // Any code that differs from the one sent works; both 1111 and 2222 lie in the server's
        // 1000–9999 range.
        verify.type(R.id.verifyCode, if (code == "1111") "2222" else "1111")
        verify.click(R.id.verifyButton)
        waitUntil("the refusal") { latestDialogText() == "کد فعالسازی اشتباه است" }
        assertFalse(User.isLoggedIn(app))
        assertNull(shadowOf(verify).nextStartedActivity)
        // The wrong attempt left the code in place, because the server removes a code only when it
        // matches.
        verify.type(R.id.verifyCode, code)
        Api.broken("auth/otp/verify") {
            verify.click(R.id.verifyButton)
            waitUntil("the error") { verify.shows("خطا در برقراری ارتباط") }
        }
        assertFalse(User.isLoggedIn(app))
        assertNull(shadowOf(verify).nextStartedActivity)
    }

    @Test
    fun countdownThenResendAndChangeNumber() {
        val mobile = Api.newMobile()
        // VerifyOtp reads the number from this key; no login request is made, so the server holds
        // no code for it yet.
        Helper.Write(Helper.Keys.Mobile, mobile, app)
        val verify = start(VerifyOtp::class.java)
        // idleFor moves the looper clock on by one second, so the one-minute countdown reads
        // 00:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("00:59", verify.text(R.id.verifyTimer))
        verify.click(R.id.verifyTimer)
        assertNull("no code before the countdown ends", Api.server.otpFor(mobile))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("ارسال مجدد کد فعالسازی", verify.text(R.id.verifyTimer))
        verify.click(R.id.verifyTimer)
        waitUntil("a new code") { Api.server.otpFor(mobile) != null }
        verify.click(R.id.verifyChange)
        assertEquals(Login::class.java.name, shadowOf(verify).nextStartedActivity.component!!.className)
        assertTrue(verify.isFinishing)
    }

    @Test
    fun routingAtStart() {
        // A saved session while AddedUserType is still unset makes Login forward straight to
        // UserType.
        User.saveSession(app, ir.gartadex.app.Model.User(1, "", "t", 0, 1, "A", "B", "09120000000", "", 0, 0, "", 0))
        val toType = start(Login::class.java)
        assertEquals(UserType::class.java.name, shadowOf(toType).nextStartedActivity.component!!.className)
        Helper.Write(Helper.Keys.AddedUserType, true, app)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/product/3"))
        val toMain = start(Login::class.java, link)
        val main = shadowOf(toMain).nextStartedActivity
        assertEquals(Main::class.java.name, main.component!!.className)
        assertEquals("product", main.getStringExtra("type"))
        assertEquals(3, main.getIntExtra("id", 0))
        val opened = start(Main::class.java, main)
        assertEquals(ProductProfile::class.java.name, shadowOf(opened).nextStartedActivity.component!!.className)
        // A product link without a numeric id still reaches Main, but it carries no type extra.
        for (other in listOf("http://shop.example/product", "http://shop.example/product/new")) {
            val plain = shadowOf(start(Login::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(other)))).nextStartedActivity
            assertEquals(Main::class.java.name, plain.component!!.className)
            assertFalse(other, plain.hasExtra("type"))
        }
    }

}
