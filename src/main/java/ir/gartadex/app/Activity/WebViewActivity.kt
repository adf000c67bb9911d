/*
 * Shows a web page inside the app, with the URL and title taken from the launching intent's "url"
 * and "title" extras. JavaScript and automatic image loading are on. A progress bar stays visible
 * until a load finishes without an interrupting redirect, and only then is the web view shown. Two
 * flags on the client carry that state between its callbacks.
 */
package ir.gartadex.app.Activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import ir.gartadex.app.R
import kotlinx.android.synthetic.main.activity_webview.*
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_webview)
        this.webView.setBackgroundColor(Color.TRANSPARENT)
        this.webView.settings.javaScriptEnabled = true
            this.txtTitle.text = this.intent.getStringExtra("title")
        this.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        this.imgBack.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                onBackPressed()
            }
        })
        this.webView.settings.loadsImagesAutomatically = true
        this.webView.loadUrl(this.intent.getStringExtra("url"))
        this.webView.webViewClient = object : WebViewClient() {
            // True between completed loads; cleared whenever a navigation or page start begins.
            internal var loadingFinished: Boolean = true;
            // Set when a new URL is requested before the previous load finished.
            internal var redirect: Boolean = false;
            override fun shouldOverrideUrlLoading(
                view: WebView,
                urlNewString: String
            ): Boolean {
                // For example, page A starts, then A redirects to B before finishing, so redirect
                // becomes true.
                if (!loadingFinished) {
                    redirect = true;
                }
                loadingFinished = false;
                // Loads every requested URL inside this same view; returning true stops the
                // default handling.
                view.loadUrl(urlNewString)
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                loadingFinished = false
            }

            override fun onPageFinished(view: WebView, url: String) {
                // In the A-to-B example, the finish event for A arrives while redirect is set, so
                // it only clears redirect and leaves the progress bar. B's finish then reveals the
                // page.
                if (!redirect) {
                    loadingFinished = true;
                }
                if (loadingFinished && !redirect) {
                    this@WebViewActivity.progressBar.visibility = View.GONE
                    this@WebViewActivity.webView.visibility = View.VISIBLE
                } else {
                    redirect = false;
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
