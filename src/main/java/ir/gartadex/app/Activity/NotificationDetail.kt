/*
 * Shows one notification, using the "title" extra as the header text and rendering the "desc"
 * extra as HTML. The back button calls onBackPressed, and the base context is wrapped by
 * Calligraphy for its fonts.
 */
package ir.gartadex.app.Activity

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.R

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class NotificationDetail : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_detail)
        Helper.setWindowConfig(this, this.window, R.color.colorPrimary)
        val txtTitle: TextView = findViewById(R.id.txtTitle)
        txtTitle.text = intent.getStringExtra("title")
        val notifDesc: TextView = findViewById(R.id.notifDesc)
        // The single-argument Html.fromHtml turns supported tags into styled spans. It is
        // deprecated from API 24 onward in favour of the overload that takes flags.
        notifDesc.text = Html.fromHtml(intent.getStringExtra("desc"))
        val imgBack: ImageButton = findViewById(R.id.imgBack)
        imgBack.setOnClickListener(View.OnClickListener { onBackPressed() })
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
