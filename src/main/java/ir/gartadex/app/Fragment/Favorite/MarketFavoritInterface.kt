package ir.gartadex.app.Fragment.Favorite

interface MarketFavoritInterface{
    fun updateList()
}
