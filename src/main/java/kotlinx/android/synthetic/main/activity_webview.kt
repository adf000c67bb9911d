// View accessors for layout/activity_webview.xml, as the Kotlin Android Extensions plugin generates them.
package kotlinx.android.synthetic.main.activity_webview

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import ir.gartadex.app.R

val Activity.webView: WebView get() = findViewById(R.id.webView)
val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.imgBack: ImageButton get() = findViewById(R.id.imgBack)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
