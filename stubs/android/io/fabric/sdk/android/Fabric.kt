// Stand-in for Fabric's crash reporting SDK (not served by any registry here): a reporting
// service, so it only lets the app start and logs that crash reporting is off.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

/** A reporting kit that Fabric starts. */
abstract class Kit

object Fabric {
    fun with(context: Context, vararg kits: Kit) {
        Log.i("Fabric", "crash reporting is off (stand-in): ${kits.size} kit(s) for ${context.packageName}")
    }
}
