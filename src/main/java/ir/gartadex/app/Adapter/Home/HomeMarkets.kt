/*
 * Shows markets as rows with a title, a logo loaded through GlideApp and the score as a rating,
 * and opens MarketProfile with the market's id when a row is tapped. The adapter keeps the full
 * list in items and the shown list in filteredItems. Binding and the item count read only
 * filteredItems. Its Filter matches titles against the typed text in performFiltering, and
 * publishResults swaps filteredItems and redraws every row.
 */
package ir.gartadex.app.Adapter.Home

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView

import ir.gartadex.app.Activity.MarketProfile
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Model.Market.Market
import ir.gartadex.app.R

import me.zhanghai.android.materialratingbar.MaterialRatingBar

class HomeMarkets(
        var context: Context?,
        var markets: List<Market>
) : RecyclerView.Adapter<HomeMarkets.HomeMarketsViewHolder>(), Filterable {
    private val mFilter: Filter = ItemFilter()
    private var items: List<Market>? = markets
    /**
     * Starts as the full list, so every market is shown until a filter result is published.
     */
    private var filteredItems: List<Market>? = markets

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): HomeMarketsViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.home_market_item, parent, false)
        return HomeMarketsViewHolder(view)
    }

    override fun onBindViewHolder(holder: HomeMarketsViewHolder?, position: Int) {
        val market = filteredItems!![position]
        holder?.marketTitle?.text = market.title
        GlideApp.with(context)
                .load(market.logo?.path)
                .into(holder?.marketImage)
        holder?.marketContainer?.setOnClickListener {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, as
            // with an application context.
            context?.startActivity(
                    Intent(context, MarketProfile::class.java).putExtra(
                            "id",
                            market.id
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
        // The score is converted to Float because the rating bar takes a float rating.
        holder?.marketRate?.rating = market.score.toFloat()
    }

    override fun getItemCount(): Int {
        return filteredItems!!.size
    }

    override fun getFilter(): Filter {
        return mFilter
    }


    inner class HomeMarketsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var marketTitle: TextView
        var marketImage: RoundedImageView
        var marketRate: MaterialRatingBar
        var marketContainer: RelativeLayout


        init {
            marketTitle = itemView.findViewById(R.id.marketTitle)
            marketImage = itemView.findViewById(R.id.marketImage)
            marketRate = itemView.findViewById(R.id.marketRate)
            marketContainer = itemView.findViewById(R.id.marketContainer)

        }
    }

    private inner class ItemFilter : Filter() {

        override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()


            val list = items!!

            // An empty constraint returns the whole list with its count, undoing any earlier
            // narrowing.
            if (constraint.toString().isEmpty()) {
                results.values = list
                results.count = list.size
                return results
            }

            val count = list.size
            val nlist = ArrayList<Market>()
            var filterableString = ""
            for (i in 0 until count) {
                filterableString = list[i].title
                // This is a case-sensitive substring match: with titles "Shop" and "shop", the
                // constraint "Sh" keeps only "Shop".
                if (filterableString.contains(constraint)) {
                    nlist.add(list[i])
                }
            }

            results.values = nlist
            results.count = nlist.size

            return results
        }


        /**
         * Android runs this on the main thread after performFiltering, so replacing filteredItems
         * and notifying here keeps the count and the bindings in step.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            filteredItems = results.values as ArrayList<Market>
            notifyDataSetChanged()
        }
    }
}
