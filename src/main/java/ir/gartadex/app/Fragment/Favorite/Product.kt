/*
 * Lists the user's favorite products and follows the same flow as the market tab, against the
 * product favorites endpoint and with its own layout and adapter. onViewCreated creates the API
 * service, makes a swipe on the refresh layout call updateList and starts one load. A reply with
 * success equal to 1 rebuilds the product list and shows the count, while any other reply shows
 * the server message, sets the count to 0 and drops the adapter. Both callbacks do nothing once
 * the view has been destroyed, and otherwise stop the spinner first.
 */
package ir.gartadex.app.Fragment.Favorite

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import ir.gartadex.app.Model.Favorite.Product as ProductFav
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands itself to the product list adapter through this@Product.
 */
class Product : Fragment(), MarketFavoriteInterface{
    /**
     * Assigned in onViewCreated, which must run before any updateList call.
     */
    lateinit var apiService:ApiInterface
    private var manager:FragmentManager? = null
    override fun updateList() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).findViewById<SwipeRefreshLayout>(R.id.refresh)
        // The request runs in the background, and its callbacks arrive on the main thread after
        // this method has already returned.
        apiService.getProductFavList(User.getToken(requireContext())).enqueue(object : Callback<ProductFav>{
            override fun onResponse(call: Call<ProductFav>?, response: Response<ProductFav>?) {
                // A reply for a page whose view is gone has nothing to show.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setRefreshing(false)
                // A null body, for example from an HTTP error, or any success value other than 1
                // goes to the else branch.
                if (response?.body() != null && response?.body()?.success == 1) {
                    // A new adapter is built from the full reply every time, replacing whatever
                    // the list showed before.
                    var adapter = ir.gartadex.app.Adapter.Favorite.Product(context,response?.body()!!,this@Product);
                    var flexboxLayoutManager = FlexboxLayoutManager(context);
                    flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
                    flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_END);
                    // Items flow in rows and wrap to a new row when one is full, aligned to the
                    // row's end.
                    flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
                    var productRecyclerView = requireView().findViewById<RecyclerView>(R.id.productRecyclerView)
                    productRecyclerView?.setLayoutManager(flexboxLayoutManager);
                    productRecyclerView?.setAdapter(adapter);
                    (adapter).notifyDataSetChanged()
                    var totalFav = requireView().findViewById<TextView>(R.id.totalFav);

                    // Missing result or counts turns into the text "null" through Kotlin's
                    // toString on a null receiver.
                    totalFav.text = response?.body()?.result?.counts.toString()
                    requireView().findViewById<TextView>(R.id.noFav).text = ""

                }else{
                    // message is null when there is no body, and the TextView then shows nothing.
                    requireView().findViewById<TextView>(R.id.noFav).text = response?.body()?.message
                    requireView().findViewById<TextView>(R.id.totalFav).text = "0";
                    // Dropping the adapter empties the list shown by an earlier successful load.
                    requireView().findViewById<RecyclerView>(R.id.productRecyclerView).adapter = null
                }
            }

            override fun onFailure(call: Call<ProductFav>?, t: Throwable?) {
                // Only the spinner is stopped here; the count and list from before the failed call
                // remain.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setRefreshing(false)
            }
        })
    }

    fun getManager(): FragmentManager {
        return manager!!
    }

    /**
     * Builds a new Product carrying an empty argument Bundle.
     */
    public fun newInstance(): Product{
        var fragment = Product();
        var args = Bundle();
        fragment.setArguments(args);
        return fragment
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?{
        val view: View = inflater.inflate(R.layout.tab_product_favorite, container, false);

        return view;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view,savedInstanceState)
        // The service is created again on every view creation, so updateList always uses one bound
        // to the current view's lifetime.
        apiService = ApiClient.client.create(ApiInterface::class.java)

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            updateList()
        }
        // Starts the first load as soon as the listener is in place.
        updateList()
    }
}
