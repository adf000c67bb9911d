/*
 * Loads typefaces from the app's assets on first request and caches them in fields of this object,
 * so later calls reuse the same Typeface. A failed load leaves the field null, and the next call
 * tries again. Both getFont overloads share the IranSans field, so a font loaded through either
 * one is reused by the other.
 */
package ir.gartadex.app.Helper

import android.content.Context
import android.graphics.Typeface

object Fonts {
    private var iranSans: Typeface? = null
    private var latoBold: Typeface? = null
    private var latoRegular: Typeface? = null
    private val latoMedium: Typeface? = null
    private val latoHeavy: Typeface? = null

    enum class Type {
        IranSans, LatoBold, LatoHeavy, LatoLight, LatoMedium, LatoRegular, LatoThin
    }

    /**
     * Returns the cached typeface for the type, creating it from assets if the field is still
     * null. Any exception while loading returns null. LatoHeavy, LatoLight, LatoMedium and
     * LatoThin have no branch and return null.
     */
    fun getFont(type: Type, context: Context): Typeface? {
        try {
            when (type) {
                Type.IranSans -> {
                    if (iranSans != null) {
                        return iranSans
                    } else {
                        iranSans = Typeface.createFromAsset(context.assets, "fonts/IRANSansMobile(FaNum).ttf")
                        return iranSans
                    }
                }
                Type.LatoRegular -> {
                    if (latoRegular != null) {
                        return latoRegular
                    } else {
                        latoRegular = Typeface.createFromAsset(context.assets, "fonts/Lato-Regular.ttf");
                        return latoRegular
                    }
                }
                Type.LatoBold -> {
                    if (latoBold != null) {
                        return latoBold
                    } else {
                        latoBold = Typeface.createFromAsset(context.assets, "fonts/Lato-Regular.ttf");
                        return latoBold
                    }
                }
                else -> return null
            }
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Shortcut for the IranSans case. Helper uses it for TextViews and dialogs.
     */
    fun getFont(context: Context): Typeface? {
        try {
            if (iranSans != null) {
                return iranSans
            } else {
                iranSans = Typeface.createFromAsset(context.assets, "fonts/IRANSansMobile(FaNum).ttf")
                return iranSans
            }

        } catch (e: Exception) {
            return null
        }

    }
}
