/*
 * Lists a market's offered products in a wrapping grid, using the market id kept in the arguments
 * under "id". updateList is both the first load, run from onViewCreated, and the method of
 * MarketFavoriteInterface, and each adapter it builds is handed this fragment as that interface.
 * Every call sends a new request, and on success it replaces the adapter and layout manager
 * outright, so the list is rebuilt rather than patched.
 */
package ir.gartadex.app.Fragment.MarketProfile

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import ir.gartadex.app.Adapter.Market.MarketProducts
import ir.gartadex.app.Fragment.Favorite.MarketFavoriteInterface
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Offer : Fragment() ,MarketFavoriteInterface{

    private var manager: FragmentManager? = null
    fun getManager(): FragmentManager = manager!!

    /**
     * Calling this again after a change simply sends the same request and redraws the whole list
     * with the fresh reply.
     */
    override fun updateList() {

        val ai = ApiClient.client.create(ApiInterface::class.java)
        // The token is read on every call, so each refresh uses whatever token is stored at that
        // moment.
        val token = User.getToken(context)
        // The id must have been set by newInstance; without it the !! throws before any request is
        // made.
        val id = arguments?.getInt("id")!!
        ai.getMarketProfileOffers(token, id).enqueue(object : Callback<ir.gartadex.app.Model.Market.Product> {
            override fun onFailure(call: Call<ir.gartadex.app.Model.Market.Product>?, t: Throwable?) {
                // The error toast is skipped when the view is already gone.
                if (getView() == null) return
                Toast.makeText(context, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
            }
            override fun onResponse(call: Call<ir.gartadex.app.Model.Market.Product>?, response: Response<ir.gartadex.app.Model.Market.Product>?) {
                // A reply for a page whose view is gone has nothing to show.
                if (getView() == null) return
                if (response != null && response.body() != null) {
                    if (response.body()!!.success == 1) {
                        // this@Offer is needed because inside the callback object plain this is
                        // the Callback, not the fragment.
                        val adapter = MarketProducts(context, response.body()!!,false,this@Offer)
                        val layoutManager = FlexboxLayoutManager(context)
                        // ROW with WRAP lays the items along a line and starts a new line when one
                        // fills up, and FLEX_END packs each line toward the end of the main axis.
                        layoutManager.flexDirection = FlexDirection.ROW
                        layoutManager.justifyContent = JustifyContent.FLEX_END
                        layoutManager.flexWrap = FlexWrap.WRAP
                        getView().findViewById<RecyclerView>(R.id.productRecyclerView)?.layoutManager = layoutManager
                        getView().findViewById<RecyclerView>(R.id.productRecyclerView)?.adapter = adapter
                        adapter.notifyDataSetChanged()
                    }
                }
            }

        })

    }


    fun newInstance(id: Int): Offer {
        val args = Bundle()
        args.putInt("id",id)
        val fragment = Offer()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tab_market_product, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first load starts only once the view exists, since the reply writes into
        // productRecyclerView.
        updateList()

    }


}
