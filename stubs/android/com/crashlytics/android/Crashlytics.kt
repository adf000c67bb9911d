// Stand-in for Crashlytics (not served by any registry here): the kit the app hands to Fabric.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
