/*
 * Singleton of app utilities. It stores values in SharedPreferences, configures the window and
 * status bar, applies the IranSans font to views, dialogs and HTML, and builds snackbars. It also
 * counts grid columns, looks up MIME types and turns Retrofit replies into JSONObjects. All
 * preferences live in one private file named Prefix, and each stored key is Prefix followed by the
 * key name. Because of this, the Keys and String overloads reach the same entry for the same name.
 */
package ir.gartadex.app.Helper

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.TextView

import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme

import ir.gartadex.app.R

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

object Helper {
    /**
     * Serves both as the preferences file name and as the prefix on every stored key.
     */
    val Prefix = "ir.gheshmineh.app"
    var SiteURL = "http://api-host.example/api/v1/"
    var brandmapUrl = "http://api-host.example/"
    var STANDARD_FONT = "IRANSansMobile(FaNum).ttf"
    private val URL_GOOGLE_STATIC_MAPS_BASE = "https://maps.googleapis.com/maps"
    /**
     * The {lat}, {lng}, {w} and {h} placeholders are literal text that callers must replace. The
     * marker reuses the centre coordinates.
     */
    var URL_GOOGLE_STATIC_MAPS_API = URL_GOOGLE_STATIC_MAPS_BASE + "/api/staticmap?center={lat},{lng}&zoom=14&size={w}x{h}&markers={lat},{lng}"

    fun Write(key: Keys, value: String?, context: Context) {
        context.getSharedPreferences(Prefix, Context.MODE_PRIVATE).edit().putString(Prefix + key.toString(), value).apply()
    }

    fun Write(key: Keys, value: Boolean?, context: Context) {
        // A null Boolean throws NullPointerException here, whereas the Int overload below stores
        // null as 0.
        context.getSharedPreferences(Prefix, Context.MODE_PRIVATE).edit().putBoolean(Prefix + key.toString(), value!!).apply()
    }

    fun Write(key: Keys, value: Int?, context: Context) {
        // Null is stored as 0, so a later Read cannot tell a null write from a written 0.
        context.getSharedPreferences(Prefix, Context.MODE_PRIVATE).edit().putInt(Prefix + key.toString(), value ?: 0).apply()
    }

    fun Write(key: String, value: String, context: Context) {
        context.getSharedPreferences(Prefix, Context.MODE_PRIVATE).edit().putString(Prefix + key, value).apply()
    }

    /**
     * Returns the value stored under Prefix plus the enum name, for example Prefix + "TokenKey",
     * or default_value if nothing is stored.
     */
    fun Read(key: Keys, default_value: String, context: Context): String? {
        return context.getSharedPreferences(Prefix, Context.MODE_PRIVATE).getString(Prefix + key.toString(), default_value)
    }

    fun Read(key: String, default_value: String, context: Context): String? {
        return context.getSharedPreferences(Prefix, Context.MODE_PRIVATE).getString(Prefix + key, default_value)
    }

    fun Read(key: Keys, default_value: Boolean?, context: Context): Boolean {
        // A null default throws before the lookup happens.
        return context.getSharedPreferences(Prefix, Context.MODE_PRIVATE).getBoolean(Prefix + key.toString(), default_value!!)
    }

    /**
     * Reading a key that was written with another type makes SharedPreferences throw
     * ClassCastException.
     */
    fun Read(key: Keys, default_value: Int, context: Context): Int {
        return context.getSharedPreferences(Prefix, Context.MODE_PRIVATE).getInt(Prefix + key.toString(), default_value)
    }

    fun requestPermission(activity: Activity, permission: String) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Nothing is requested if the permission is already granted. Every request uses code
            // 0, so results cannot be told apart by request code.
            ActivityCompat.requestPermissions(activity, arrayOf(permission), 0);
        }
    }

    /**
     * Only takes effect from Lollipop on. color is a color resource id resolved through
     * ContextCompat.getColor, not an ARGB value.
     */
    fun SetStatusBar(context: Context, window: Window, color: Int) {
        // clear FLAG_TRANSLUCENT_STATUS flag:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(context, color)
        }
    }

    fun changeFontInViewGroup(context: Context, viewGroup: ViewGroup) {
        // Walks the view tree depth-first. The TextView test comes first, so subclasses such as
        // Button and EditText get the font, and other ViewGroups are recursed into. If Fonts
        // returns null, the typeface is set to null.
        for (index in 0..viewGroup.childCount - 1) {
            if (TextView::class.java.isAssignableFrom(viewGroup.getChildAt(index).javaClass))
                (viewGroup.getChildAt(index) as TextView).typeface = Fonts.getFont(context)
            else if (ViewGroup::class.java.isAssignableFrom(viewGroup.getChildAt(index).javaClass))
                changeFontInViewGroup(context, viewGroup.getChildAt(index) as ViewGroup);
        }
    }

    fun showSnackBar(context: Context, view: View, text: String) {
        // Short-duration snackbar whose text view is found by the support library id so it can be
        // made white and centred.
        val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        textView.gravity = Gravity.CENTER
        snackbar.show()
    }

    /**
     * Both builders are non-cancelable, light-themed and end-aligned, with IranSans in both
     * typeface slots. Only the indeterminate branch adds an indeterminate progress indicator. The
     * caller still has to build or show the dialog.
     */
    fun showDialog(context: Context, indeterminate: Boolean): MaterialDialog.Builder {
        var builder: MaterialDialog.Builder
        if (indeterminate) {
            builder = MaterialDialog.Builder(context)
                    .typeface(Fonts.getFont(context), Fonts.getFont(context))
                    .titleGravity(GravityEnum.END)
                    .contentGravity(GravityEnum.END)
                    .cancelable(false)
                    .theme(Theme.LIGHT)
                    .progress(indeterminate, 0)
        } else {
            builder = MaterialDialog.Builder(context)
                    .typeface(Fonts.getFont(context), Fonts.getFont(context))
                    .titleGravity(GravityEnum.END)
                    .contentGravity(GravityEnum.END)
                    .theme(Theme.LIGHT)
                    .cancelable(false)

        }
        return builder
    }

    fun getStyledFont(html: String): String {
        // Both checks are case-insensitive, but "<body>" matches only a tag without attributes.
        // For example, "<p>Hi</p>" comes back as the style block + "<body><p>Hi</p></body>".
        val headBegin = !html.toLowerCase().contains("<body>")
        val headEnd = !html.toLowerCase().contains("</body");
        return "<style type=\"text/css\">" +
                "@font-face {" +
                "font-family: CustomFont;" +
                "src: url(\"file:///android_asset/fonts/" + "IRANSansMobile(FaNum).ttf" + "\")" +
                "}" +
                "body {" +
                "font-family: CustomFont;" +
                "font-size: medium;" +
                "text-align: justify;" +
                "}" +
                "</style>" + (if (headBegin) "<body>" else "") +
                html +
                if (headEnd) "</body>" else "";
    }

    fun checkLocationStatus(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked. With GPS off, this returns false even when other
        // location providers are on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun setWindowConfig(context: Context, window: Window, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forces left-to-right layout from API 17 on, whatever the device locale is.
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(context, color))
        }
        // Hides the soft keyboard when the window opens, on every API level.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    fun calculateNoOfColumns(context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        // Width in dp. For example, 1080px at density 3.0 gives 360dp, and 360 / 180 gives 2
        // columns. Screens narrower than 180dp truncate to 0.
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        val scalingFactor = 180 // You can vary the value held by the scalingFactor
        // variable. The smaller it is the more no. of columns you can display, and
        // vice versa

        return (dpWidth / scalingFactor).toInt()
    }

    fun getMimeType(url: String): String? {
        var type: String? = null
        // When MimeTypeMap knows no type for the extension, the result is null.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }

    /**
     * The JSON of a reply. An error status or a body that is not JSON reads as an unsuccessful
     * reply with the connection error message, so callers show it instead of crashing.
     */
    fun json(response: Response<out ResponseBody?>?): JSONObject {
        // string() reads and consumes the body, so the body cannot be read again afterwards.
        // Retrofit error replies carry a null body(), so they reach the fallback. An IOException
        // from string() is outside the try and is not caught.
        val text = response?.body()?.string()
        try {
            if (text != null) return JSONObject(text)
        } catch (e: JSONException) {
        }
        // Callers read "success", where 0 marks failure, and "message", matching the server's
        // reply shape.
        return JSONObject().put("success", 0).put("message", "خطا در برقراری ارتباط")
    }

    /**
     * Constant names become part of the stored keys, so renaming one makes values saved under the
     * old name unreachable.
     */
    enum class Keys {
        IsLoggedKey,
        FirstName,
        LastName,
        TokenKey,
        UserID,
        Mobile,
        Type,
        Group,
        Avatar,
        MarketID,
        MarketName,
        AddedUserType,
        MarketVerified
    }

}
