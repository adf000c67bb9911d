package ir.gartadex.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import ir.gartadex.app.Activity.Login
import ir.gartadex.app.Activity.VerifyOtp
import ir.gartadex.app.Helper.Helper
import ir.gartadex.server.ApiServer
import ir.gartadex.server.User
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger

/** One API server for the whole run: ApiClient keeps the first base URL it is given. */
object Api {
    val server: ApiServer by lazy {
        ApiServer().also {
            val base = it.start()
            Helper.SiteURL = "$base/api/v1/"
            Helper.brandmapUrl = "$base/"
        }
    }
    private val next = AtomicInteger(Random().nextInt(5_000_000))

    fun newMobile() = "0935" + "%07d".format(next.incrementAndGet())

    fun user(mobile: String) = server.store.users.first { it.mobile == mobile }

    /** Runs block while the server answers these paths with 500 and no JSON; block waits for the replies. */
    fun <T> broken(vararg paths: String, block: () -> T): T {
        server.broken.addAll(paths)
        try {
            return block()
        } finally {
            server.broken.removeAll(paths.toSet())
        }
    }

    /** A user the server already knows, with a type, so that signing in ends on Main. */
    fun existing(type: Int = 5, group: Int = 0) = User(id = server.store.users.maxOf { it.id } + 1, mobile = newMobile(),
            first_name = "Sara", last_name = "Test", type = type, group_id = group).also { server.store.users.add(it) }
}

/** Runs the main looper until cond holds: replies arrive from OkHttp's threads. */
fun waitUntil(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Runs the main looper for a while, so that replies on their way arrive. */
fun settleReplies() {
    val end = System.currentTimeMillis() + 1_500
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Opens a screen, with these pages on it, and closes it before the server answers; then lets the answers arrive. */
fun <T : Activity> closeBeforeReplies(type: Class<T>, intent: Intent? = null, vararg pages: android.support.v4.app.Fragment) {
    val hold = java.util.concurrent.CountDownLatch(1)
    Api.server.hold = hold
    try {
        val screen = Robolectric.buildActivity(type, intent).setup()
        for (page in pages) (screen.get() as android.support.v4.app.FragmentActivity).supportFragmentManager.beginTransaction()
                .add(android.R.id.content, page).commitNow()
        screen.pause().stop().destroy()
    } finally {
        Api.server.hold = null
        hold.countDown()
    }
    settleReplies()
}

fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
    Api.server
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Waits until the latest screen that was opened is of this type, and starts it. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    waitUntil("${type.simpleName} to open") { shadowOf(from).peekNextStartedActivity()?.component?.className == type.name }
    return start(type, shadowOf(from).nextStartedActivity)
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Whether a view on this screen, a snackbar's say, shows this text. */
fun Activity.shows(text: String) = ArrayList<View>().also { window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

fun latestDialogText() = (ShadowDialog.getLatestDialog() as MaterialDialog).contentView?.text.toString()

/** Signs in through Login and VerifyOtp as a person would; returns the screen the code opened. */
fun signIn(mobile: String = Api.newMobile()): Intent {
    val login = start(Login::class.java)
    login.type(R.id.loginMobile, mobile)
    login.click(R.id.loginButton)
    val verify = next(login, VerifyOtp::class.java)
    verify.type(R.id.verifyCode, Api.server.otpFor(mobile)!!)
    verify.click(R.id.verifyButton)
    waitUntil("the code to be accepted") { shadowOf(verify).peekNextStartedActivity() != null }
    return shadowOf(verify).nextStartedActivity
}

/** Answers the image cropper that from (or one of its fragments) opened with a picked PNG. */
fun pickImage(from: Activity) {
    val request = shadowOf(from).nextStartedActivityForResult
    shadowOf(from).nextStartedActivity // the same start, from the list of all starts
    assertEquals(com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode and 0xffff)
    val cropper = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity::class.java, request.intent).setup().get()
    val picker = shadowOf(cropper).nextStartedActivityForResult
    shadowOf(cropper).nextStartedActivity
    assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
    val picked = java.io.File.createTempFile("picked", ".png")
    java.io.File("stubs/server/uploads/avatar.png").copyTo(picked, overwrite = true)
    shadowOf(cropper).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picked)))
    assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
    shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(cropper).resultIntent)
}

/** Lays a list out off screen, 480 px wide, so that the rows that fit in height exist. */
fun android.support.v7.widget.RecyclerView.layOut(height: Int) {
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, height)
}

/** Lays a list out off screen so that its rows exist, and returns one row. */
fun android.support.v7.widget.RecyclerView.row(position: Int): View {
    layOut(2000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The view of the latest fragment of this type on the screen, or in one of its fragments. */
fun android.support.v4.app.FragmentActivity.page(type: Class<*>): View =
        supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.last { type.isInstance(it) }.view!!

/** Clicks an item of the popup menu that is showing (the Support Library's menus have no shadow). */
fun clickPopupItem(position: Int) {
    fun list(view: View): android.widget.ListView? = when (view) {
        is android.widget.ListView -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { list(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    val wm = android.view.WindowManagerGlobal.getInstance()
    val popup = wm.viewRootNames.mapNotNull { list(wm.getRootView(it)) }.last()
    popup.performItemClick(popup.getChildAt(position), position, position.toLong())
}
