/*
 * Shows products as rows and supports filtering them by title. Two references start out pointing
 * at the constructor's list: items, the source that filtering reads, and filteredItems, the list
 * that binding and the item count read. getFilter returns one shared ItemFilter. Its
 * performFiltering builds a list of products whose title contains the query. publishResults then
 * swaps that list into filteredItems and redraws every row. Each bound row shows the title, a
 * price or a fixed label, an optional discount badge, the market name and the visit count. Tapping
 * a row opens the product profile with that product's id.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import ir.gartadex.app.Activity.ProductProfile
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Model.Product.Product
import ir.gartadex.app.R

class HomeProducts(var context: Context?, var products: List<Product>) : RecyclerView.Adapter<HomeProducts.HomeProductsViewHolder>(),Filterable {

    /**
     * One filter instance is reused, so repeated getFilter calls all feed the same filteredItems.
     */
    private val mFilter = ItemFilter()

    override fun getFilter(): Filter {
        return mFilter
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): HomeProducts.HomeProductsViewHolder {
        return HomeProductsViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.home_product_item, parent, false))
    }

    /**
     * Reads filteredItems, not products, so positions match the current filter result.
     */
    override fun onBindViewHolder(holder: HomeProducts.HomeProductsViewHolder?, position: Int) {
        var product = filteredItems!![position]

        holder?.productTitle?.text = product.title

        // Both an empty price and "0" count as having no sale price, so either one shows the fixed
        // label in place of an amount.
        if (product.salePrice.isEmpty() || product.salePrice == "0")
            holder?.productPrice?.text = "فروش فقط عمده"
        else
            holder?.productPrice?.text = product.salePrice + " تومان"

        // Visibility is set in both branches because recycled rows would otherwise keep a badge
        // from another product. For example, a discountPercent of 15 shows "15%", and 0 hides the
        // badge.
        if (product.discountPercent > 0) {
            holder?.offer?.visibility = View.VISIBLE
            holder?.llOffer?.visibility = View.VISIBLE

            holder?.productDiscount?.text = product.discountPercent.toString() + "%"
        }else{
            holder?.offer?.visibility = View.GONE
            holder?.llOffer?.visibility = View.GONE
        }

        holder?.productMarketTitle?.text = product.marketName
        holder?.productVisits?.text = product.hits.toString()

        holder?.productContainer?.setOnClickListener {
            context?.startActivity(Intent(context, ProductProfile::class.java)
                    .putExtra("id", product.id)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        GlideApp.with(context).load(product.picture).into(holder?.productImage)
    }

    override fun getItemCount(): Int {
        // The count follows the filtered list, so it shrinks and grows as filters are applied.
        return filteredItems!!.size
    }

    inner class HomeProductsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var productContainer: RelativeLayout = itemView.findViewById(R.id.productContainer)

        var productTitle: TextView = itemView.findViewById(R.id.productTitle)

        var productPrice: TextView = itemView.findViewById(R.id.productPrice)

        var productVisits: TextView = itemView.findViewById(R.id.productVisits)

        var productMarketTitle: TextView = itemView.findViewById(R.id.productMarketTitle)

        var productImage: ImageView = itemView.findViewById(R.id.productImage)

        var productDiscount: TextView = itemView.findViewById(R.id.productDiscount)

        var llOffer: LinearLayout = itemView.findViewById(R.id.llOffer)

        var offer: ImageView = itemView.findViewById(R.id.offer)
    }


    /**
     * Both fields start as the same list reference, so an unfiltered adapter shows products in
     * their original order.
     */
    private var items: List<Product>? = products
    private var filteredItems: List<Product>? = products

    private inner class ItemFilter : Filter() {

        /**
         * Android's Filter runs this off the main thread. An empty query returns the whole source
         * list. Otherwise titles are matched case-sensitively by substring: a query of "Tea" keeps
         * "Green Tea" but drops "green tea".
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()
            val list = items!!

            if (constraint.toString().isEmpty()) {
                results.count = list.size
                results.values = list
            } else {

                val count = list.size
                val nlist = ArrayList<Product>()

                for (i in 0..count-1) {
                    val filterableString = list[i]
                    if (filterableString.title.contains(constraint.toString())) {
                        nlist.add(filterableString)
                    }
                }

                results.values = nlist
                results.count = nlist.size
            }
            return results
        }


        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            filteredItems = results.values as ArrayList<Product>
            // Redraws all rows, since the filtered list may differ in both size and order.
            notifyDataSetChanged()
        }

    }

}
