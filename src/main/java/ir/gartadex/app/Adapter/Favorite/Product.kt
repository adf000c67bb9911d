/*
 * Shows a list of favorite products as cards and lets the user remove an entry. onBindViewHolder
 * fills each card's title, price and image, opens the product's profile on tap, and opens a popup
 * menu on long press. Choosing delete from that menu shows a confirmation dialog. When the user
 * confirms, the adapter sends setProductFavorite with the user's token and the product id, and a
 * reply whose success field is 1 makes the listener refresh the list. The adapter keeps no copy of
 * the items: it reads products.result.products on each bind and count.
 */
package ir.gartadex.app.Adapter.Favorite

import android.content.Context
import android.content.Intent
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import ir.gartadex.app.Activity.ProductProfile
import ir.gartadex.app.Fragment.Favorite.MarketFavoriteInterface
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * context must be non-null whenever the popup menu or dialog is shown, since those paths use !!.
 * If listener is null, a successful delete leaves the screen unchanged.
 */
class Product(var context: Context?, var products: ir.gartadex.app.Model.Favorite.Product, var listener: MarketFavoriteInterface?): RecyclerView.Adapter<Product.ProductViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.market_product_item, parent, false)
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder?, position: Int) {
        val product = products.result.products[position]
        holder?.productTitle?.text = product.title

        // A price shows only when salePrice is non-empty and not the string "0". For example,
        // "120000" is shown with the currency suffix, while "" or "0" shows the fixed fallback
        // label instead.
        if (product.salePrice.isNotEmpty() && product.salePrice != "0")
            holder?.productPrice?.text = product.salePrice+" تومان"
        else
            holder?.productPrice?.text = "فروش فقط عمده"

        GlideApp.with(context).load(product.picture).into(holder?.productImage)
        // The overflow icon is hidden on every row, so the menu can be reached only by long press.
        holder?.menu?.visibility = View.GONE
        holder?.productContainer?.setOnClickListener {
            // The NEW_TASK flag is set because the launch goes through the adapter's context
            // rather than an Activity. The product id is passed as the "id" extra.
            context?.startActivity(Intent(context, ProductProfile::class.java).putExtra("id",product.id).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        //show menu
        holder?.productContainer?.setOnLongClickListener {
            showPopupMenu(it, position)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }
    }

    override fun getItemCount(): Int {
        return products.result.products.size
    }

    /**
     * Builds the menu from fav_menu, anchored on the pressed view. position indexes
     * products.result.products both for the dialog text and for the id sent in the request.
     */
    private fun showPopupMenu(view: View, position: Int) {
        // inflate menu
        val menu = PopupMenu(this.context!!, view)
        val inflater = menu.menuInflater
        inflater.inflate(R.menu.fav_menu, menu.menu)

        menu.setOnMenuItemClickListener{
            when (it.itemId) {
                R.id.delete -> {
                    Helper.showDialog(this.context!!, false)
                            .title("حذف از علاقه مندی ها"+products.result.products[position].title)
                            .content("آیا مطمئنید که میخواهید محصول "+products.result.products[position].title+" را از لیست علاقه مندی ها حذف نمایید؟")
                            .positiveText("بله")
                            .negativeText("خیر")
                            .onPositive { _, _ ->
                                val ai = ApiClient.client.create(ApiInterface::class.java)
                                val token = User.getToken(context!!)
                                // The request runs asynchronously. The visible list changes only
                                // later, through listener.updateList, once the reply arrives.
                                ai.setProductFavorite(token, products.result.products[position].id).enqueue(object :
                                        Callback<ResponseBody> {
                                    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                                        val jo = Helper.json(response)
                                        val success = jo.getInt("success")
                                        // Any success value other than 1 leaves the list unchanged
                                        // and shows no message.
                                        if (success == 1)
                                        {
                                            listener?.updateList()
                                        }
                                    }

                                    // A failed request leaves the list unchanged and shows the
                                    // error.
                                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                                        Toast.makeText(context, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                                    }
                                })
                            }
                            .show()
                }
            }
            // Returning true marks every menu item click as handled, whether or not its id is
            // delete.
            true
        }
        menu.show()
    }

    inner class ProductViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        /**
         * Each view is looked up once per holder, so a bind only assigns values.
         */
        var productTitle: TextView = itemView.findViewById(R.id.productTitle)
        var productPrice: TextView = itemView.findViewById(R.id.productPrice)
        var productImage: ImageView = itemView.findViewById(R.id.productImage)
        var productContainer: RelativeLayout = itemView.findViewById(R.id.productContainer)
        var menu: ImageView = itemView.findViewById(R.id.overflow)
    }
}
