/*
 * Sets up process-wide services when the application starts. onCreate turns on Crashlytics through
 * Fabric and makes "fonts/" plus Helper.STANDARD_FONT the default Calligraphy font. It also starts
 * OneSignal with app-level received and opened handlers that are given the application context.
 * attachBaseContext installs MultiDex, which runs before onCreate.
 */
package ir.gartadex.app

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics
import com.onesignal.OneSignal

import io.fabric.sdk.android.Fabric

import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Services.NotificationOpenedHandler
import ir.gartadex.app.Services.NotificationReceiverHandler

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class GheshminehApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
        CalligraphyConfig.initDefault(
            CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/" + Helper.STANDARD_FONT)
                .setFontAttrId(R.attr.fontPath)
                .build()
        )
        // The handlers hold the application context, which outlives any activity, so they do not
        // depend on a screen being open.
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .setNotificationReceivedHandler(
                NotificationReceiverHandler(
                    applicationContext
                )
            )
            .setNotificationOpenedHandler(
                NotificationOpenedHandler(
                    applicationContext
                )
            )
            .unsubscribeWhenNotificationsAreDisabled(false)
            .init()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This runs in attachBaseContext, before onCreate and any class loading from secondary dex
        // files.
        MultiDex.install(this)
    }
}
