/*
 * Shows a list of markets as offer cards, one row per market in the given list. onCreateViewHolder
 * inflates each row, and the holder looks up its child views once. onBindViewHolder then fills
 * those views from the market at that position. It sets the title, the score as a rating, the logo
 * images and a favorite icon. It also sets a click handler that opens the market profile with the
 * market's id. Glide loading and the click intent both use the constructor's context, so it must
 * be non-null for images and navigation to work.
 */
package ir.gartadex.app.Adapter.Home

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView

import ir.gartadex.app.Activity.MarketProfile
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Model.Market.Market
import ir.gartadex.app.R

import me.zhanghai.android.materialratingbar.MaterialRatingBar

class HomeOffers(var context: Context?, var markets: List<Market>) : RecyclerView.Adapter<HomeOffers.HomeOffersViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): HomeOffers.HomeOffersViewHolder {
        return HomeOffersViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.home_offer_item, parent, false))
    }

    /**
     * Runs each time a row is shown or recycled, so every view it touches must be set on every
     * call, not only when a value changes.
     */
    override fun onBindViewHolder(holder: HomeOffers.HomeOffersViewHolder?, position: Int) {

        var market = markets[position]

        holder?.offerTitle?.text = market.title

        holder?.offerDesc?.text = market.title

        GlideApp.with(context).load(market.logo.path).into(holder?.offerLogo)

        GlideApp.with(context).load(market.logo.path).into(holder?.offerBack)

        // The listener keeps a reference to this bind's market, so a recycled row always opens the
        // market it currently shows.
        holder?.offerContainer?.setOnClickListener {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity,
            // such as an application context.
            context?.startActivity(Intent(context, MarketProfile::class.java)
                    .putExtra("id", market.id)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        // The score is converted to Float because the rating bar only takes a float rating.
        holder?.offerRate?.rating = market.score.toFloat()

        // SHOW FAVORITE OR NOT
        if (market.isFavorite == "1") {
            GlideApp.with(context).load(R.drawable.favorite_fill).into(holder?.offerFav)

            // The tint is set in both branches so that a recycled row never keeps the red or white
            // filter from the market it showed before.
            holder?.offerFav?.setColorFilter(context?.resources!!.getColor(R.color.Red))
        } else {
            GlideApp.with(context).load(R.drawable.favorite_blank).into(holder?.offerFav)

            holder?.offerFav?.setColorFilter(context?.resources!!.getColor(R.color.white))
        }
    }

    override fun getItemCount(): Int {
        return markets.size
    }

    /**
     * Each lookup runs once per inflated row rather than once per bind.
     */
    inner class HomeOffersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var offerContainer: RelativeLayout = itemView.findViewById(R.id.offerContainer)

        var offerTitle: TextView = itemView.findViewById(R.id.offerTitle)

        var offerDesc: TextView = itemView.findViewById(R.id.offerDesc)

        var offerRate: MaterialRatingBar = itemView.findViewById(R.id.offerMarketRate)

        var offerBack: RoundedImageView = itemView.findViewById(R.id.offerBack)

        var offerFav: ImageView = itemView.findViewById(R.id.offerFav)

        var offerLogo: RoundedImageView = itemView.findViewById(R.id.offerLogo)
    }
}
