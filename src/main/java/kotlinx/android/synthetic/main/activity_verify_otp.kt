// View accessors for layout/activity_verify_otp.xml, as the Kotlin Android Extensions plugin generates them.
package kotlinx.android.synthetic.main.activity_verify_otp

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import ir.gartadex.app.R

val Activity.verifyTimer: TextView get() = findViewById(R.id.verifyTimer)
val Activity.verifyChange: TextView get() = findViewById(R.id.verifyChange)
val Activity.verifyButton: Button get() = findViewById(R.id.verifyButton)
val Activity.verifyCode: EditText get() = findViewById(R.id.verifyCode)
