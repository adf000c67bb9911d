// The README's start command: runs the API server from stubs/server on 127.0.0.1, points the app
// at it, opens the activity that the manifest's MAIN/LAUNCHER intent names under Robolectric (the
// app's host here), then prints what that screen shows and writes it to target/start-screen.png.
package ir.gartadex.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ir.gartadex.app.Helper.Helper
import ir.gartadex.server.ApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Runs as a JUnit test under Robolectric so that Android classes work on the JVM. Native graphics
 * mode lets the screen be drawn into a real bitmap.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // start returns the server's base URL. Both Helper URLs are set before the activity is
        // built, so its first requests already go to this server.
        val server = ApiServer()
        val base = server.start()
        Helper.SiteURL = "$base/api/v1/"
        Helper.brandmapUrl = "$base/"
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and the !!
        // then fails before anything is shown.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        // setup drives the activity through create, start, resume and becoming visible, so the
        // decor view has been laid out.
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        // Runs the tasks queued on the main looper, such as posted replies, before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("API server: $base")
        println("Screen ${type.simpleName} shows:")
        show(root)
        // The bitmap takes the decor view's laid-out size. createBitmap rejects a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and writing fails if the
        // target directory does not exist.
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${png.absolutePath}")
        // The server is only stopped when every earlier step succeeds.
        server.stop()
    }

    /**
     * Walks the tree depth first and skips any subtree that is not VISIBLE. A TextView prints its
     * text, or its hint only when the text is empty.
     */
    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val kind = view.javaClass.simpleName
            if (view.text.isNotEmpty()) println("  $kind: ${view.text}") else if (!view.hint.isNullOrEmpty()) println("  $kind (hint): ${view.hint}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
