/*
 * A single callback that asks an implementer to refresh its list.
 */
package ir.gartadex.app.Fragment.Favorite

interface MarketFavoriteInterface{
    fun updateList()
}
