/*
 * Lists the products of one market, fetched from the web service with the user's token and the
 * market id kept in the fragment's arguments. Loading starts in onViewCreated and runs again
 * whenever the adapter calls updateList. Each successful reply replaces the product list's adapter
 * and layout manager and resets the add button. The id must be in the arguments before the view is
 * created, as newInstance arranges, because every reload reads it again.
 */
package ir.gartadex.app.Fragment.MarketProfile

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import ir.gartadex.app.Activity.AddProduct
import ir.gartadex.app.Activity.MarketProfile
import ir.gartadex.app.Adapter.Market.MarketProducts
import ir.gartadex.app.Fragment.Favorite.MarketFavoriteInterface
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows one market's products. It also implements MarketFavoriteInterface, and is passed to the
 * adapter as this@Product, so the adapter can call updateList to reload the whole list.
 */
class Product : Fragment(),MarketFavoriteInterface {
    private var manager: FragmentManager?=null
    override fun updateList() {
        val ai :ApiInterface = ApiClient.client.create<ApiInterface>(ApiInterface::class.java)
        // The market id is read from the arguments on every call. With no arguments at all this
        // throws, while a bundle lacking "id" yields 0 from getInt. context!! throws if the
        // fragment is detached when a reload starts.
        val call: Call<ir.gartadex.app.Model.Market.Product> = ai.getMarketProfileProducts(User.getToken(context!!),arguments?.getInt("id")?:throw NullPointerException(),0)
        call.enqueue(object :Callback<ir.gartadex.app.Model.Market.Product> {
            override fun onResponse(
                call: Call<ir.gartadex.app.Model.Market.Product?>?,
                response: Response<ir.gartadex.app.Model.Market.Product?>?
            ) {
                // A reply for a page whose view is gone has nothing to show.
                if (view == null) return
                // Any other success value, or a missing body, leaves the list and the button as
                // they were.
                if(response?.body()?.success == 1){
                    // Each reload builds a new adapter over the whole reply instead of changing
                    // the items of the old one.
                    val adapter = MarketProducts(context, response.body()?:throw NullPointerException(),MarketProfile.isOwner,this@Product)
                    // Ownership is checked again on every reload, so the add button follows
                    // MarketProfile.isOwner each time the list refreshes.
                    if(MarketProfile.isOwner){
                        view!!.findViewById<FloatingActionButton>(R.id.addProductFab)?.visibility = View.VISIBLE
                    }else{
                        view!!.findViewById<FloatingActionButton>(R.id.addProductFab)?.visibility = View.GONE
                    }
                    // The listener is set again on every reload, and each call replaces the
                    // previous one, so one click opens one screen.
                    view!!.findViewById<FloatingActionButton>(R.id.addProductFab)?.setOnClickListener( object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            // The add screen is opened with no extras, so it gets no market id
                            // from here.
                            val intent = Intent(
                                context,
                                AddProduct::class.java
                            )
                            startActivity(intent)
                        }})
                    // Items run in rows, wrap onto a new row when a row is full, and each row is
                    // packed toward its end edge.
                    val layoutManager = FlexboxLayoutManager(context)
                    layoutManager.flexDirection = FlexDirection.ROW
                    layoutManager.justifyContent = JustifyContent.FLEX_END
                    layoutManager.flexWrap = FlexWrap.WRAP
                    // The ?. calls mean a layout without these views is skipped without error.
                    view!!.findViewById<RecyclerView>(R.id.productRecyclerView)?.layoutManager = layoutManager
                    view!!.findViewById<RecyclerView>(R.id.productRecyclerView)?.adapter = adapter
                    adapter.notifyDataSetChanged()

                }
            }

            // A failed request is only logged, and whatever list was shown stays.
            override fun onFailure(call: Call<ir.gartadex.app.Model.Market.Product?>?, t: Throwable?) {
                Log.d("AppLog","$t")
            }
        })
    }

    /**
     * This creates a separate fragment rather than setting up this one. The returned instance
     * carries the market id that updateList reads.
     */
    fun newInstance(id : Int): Product {
        val product = Product()
        val bundle = Bundle()
        bundle.putInt("id",id)
        product.arguments = bundle
        return product
    }
    fun getManager(): FragmentManager {
        return manager ?:throw NullPointerException()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tab_market_product, container, false)
    }
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The first load waits until the view exists, because the reply writes into views found on
        // it.
        updateList()

    }

}
