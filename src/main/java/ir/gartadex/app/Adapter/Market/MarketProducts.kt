/*
 * Shows products as rows, each with a title, a price or a wholesale-only label, a discount badge,
 * a visit count and a picture, and tapping a row opens ProductProfile with the product id. When
 * isOwner is true, each row shows an overflow menu offering edit, which opens AddProduct, or
 * delete. Delete asks for confirmation and then calls deleteProduct with the user's token. On a
 * response it toasts the server message and asks the listener to refresh the list. The menu
 * actions use the position captured when the row was bound.
 */
package ir.gartadex.app.Adapter.Market

import android.content.Context
import android.content.Intent
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import ir.gartadex.app.Activity.AddProduct
import ir.gartadex.app.Activity.ProductProfile
import ir.gartadex.app.Fragment.Favorite.MarketFavoriteInterface
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.Market.Product
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MarketProducts(
    var context: Context?, var products: Product,
    var isOwner: Boolean,
    var listener: MarketFavoriteInterface?
) :
    RecyclerView.Adapter<MarketProducts.MarketProductsViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MarketProductsViewHolder {
        val view: View =
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.market_product_item, parent, false)
        return MarketProductsViewHolder(view)
    }

    override fun onBindViewHolder(holder: MarketProductsViewHolder?, position: Int) {
        val product = products.result!![position]
        holder?.productTitle?.text = product.title
        // A price appears only when salePrice is non-empty and not the literal "0", so both "0"
        // and "" fall through to the wholesale-only label; a null salePrice throws at the !!.
        if (product.salePrice!!.isNotEmpty() && product.salePrice != "0") {
            holder?.productPrice?.text = "${product.salePrice} تومان"
        } else {
            holder?.productPrice?.text = "فروش فقط عمده"
        }

        // The badge and its container are set on every bind because a recycled holder keeps the
        // visibility from its previous product; for example, discountPercent 15 shows "15%" and 0
        // hides both.
        if (product.discountPercent > 0) {
            holder?.offer?.visibility = View.VISIBLE
            holder?.llOffer?.visibility = View.VISIBLE
            holder?.productDiscount?.text = "${product.discountPercent}%"
        } else {
            holder?.offer?.visibility = View.GONE
            holder?.llOffer?.visibility = View.GONE
        }
        holder?.productVisit?.text = "${product.hits}"


        // The click listener closes over this bind's product, so rebinding the holder replaces it
        // with the new item's id.
        holder!!.productContainer.setOnClickListener {
            val i = Intent(context, ProductProfile::class.java)
                .putExtra("id", product.id)
            context!!.startActivity(i)
        }

        GlideApp.with(context).load(product.indexPicture).into(holder?.productImage)

        // The menu is shown or hidden on every bind for the same recycling reason, so a non-owner
        // list never keeps a visible menu from earlier binding.
        if (isOwner) {
            holder?.menu?.visibility = View.VISIBLE
        } else {
            holder?.menu?.visibility = View.GONE
        }

        // The handler captures the bind-time position rather than the holder's current adapter
        // position, so the menu acts on whatever item sits at that index in result.
        holder?.menu?.setOnClickListener {
            showPopupMenu(it, position)
        }
    }

    private fun showPopupMenu(view: View, position: Int) {
        val popup = PopupMenu(context!!, view)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.product_menu, popup.menu)
        // Both branches fall through to returning true, so every click on a menu item counts as
        // handled.
        popup.setOnMenuItemClickListener { item ->
            when(item.itemId){
                R.id.delete ->{
                    Helper.showDialog(context!!, false).title("حذف محصول ${products.result!![position].title}")
                        .content("آیا مطمئنید که میخواهید محصول ${products.result!![position].title} را حذف نمایید؟")
                        .positiveText("بله").negativeText("خیر")
                        .onPositive { dialog, which ->
                            val ai = ApiClient.client.create(ApiInterface::class.java)
                            // The id is read from result at the captured index only when the user
                            // confirms, and it is sent together with the stored token.
                            ai.deleteProduct(
                                User.getToken(context!!),
                                products.result!![position].id
                            ).enqueue(object : Callback<ResponseBody> {
                                override fun onResponse(
                                    call: Call<ResponseBody>?,
                                    response: Response<ResponseBody>?
                                ) {
                                    // The response body is parsed as JSON and its "message" is
                                    // shown to the user before the list refresh; an error status
                                    // shows the connection error.
                                    val json = Helper.json(response)
                                    Toast.makeText(context!!,json.getString("message"),Toast.LENGTH_LONG).show()
                                    // The list is refreshed only through the optional listener, so
                                    // without a listener the deleted row stays visible.
                                    listener?.updateList()
                                }

                                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                                    // A network failure shows a fixed connection-error message and
                                    // leaves the list as it is.
                                    Toast.makeText(context!!, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                                }
                            })
                        }.show()
                }
                R.id.edit ->{
                    val i = Intent(context,AddProduct::class.java)
                    i.putExtra("id",products.result!![position].id)
                    // NEW_TASK is added so the activity can also be started from a context that is
                    // not an Activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context!!.startActivity(i)
                }
            }
            true
        }
        popup.show()
    }

    override fun getItemCount(): Int {
        // This reads the same result list used in binding, so a null result throws here as well.
        return products.result!!.size
    }

    inner class MarketProductsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var productTitle: TextView = itemView.findViewById(R.id.productTitle)
        var productPrice: TextView = itemView.findViewById(R.id.productPrice)
        var productVisit: TextView = itemView.findViewById(R.id.productVisits)
        var productDiscount: TextView = itemView.findViewById(R.id.productDiscount)
        var productContainer: RelativeLayout = itemView.findViewById(R.id.productContainer)
        var llOffer: LinearLayout = itemView.findViewById(R.id.llOffer)
        var productImage: ImageView = itemView.findViewById(R.id.productImage)
        var offer: ImageView = itemView.findViewById(R.id.offer)
        var menu: ImageView = itemView.findViewById(R.id.overflow)
    }
}
