package ir.gartadex.app.Fragment.Favorite

import android.support.v4.app.Fragment
import android.view.View

/**
 * The Support Library's Fragment has no requireView(): the fragment's view, which must exist.
 */
fun Fragment.requireView(): View = view!!
