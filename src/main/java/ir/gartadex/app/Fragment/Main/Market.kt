/*
 * Displays the content of one group as a page inside the Home pager. The group id and name are
 * stored as fragment arguments by newInstance, and everything else reads them back from there.
 * After the view is created, the image slider and the two "show all" links are set up. Then a
 * detail request is sent with the user token, the group id and 10. A successful reply fills in the
 * slider pictures, the market and product counts, a header image, and three horizontal lists built
 * with the HomeMarkets, HomeProducts and HomeOffers adapters. Taps on slides and links start the
 * profile or group activities with an "id" extra.
 */
package ir.gartadex.app.Fragment.Main

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.daimajia.slider.library.Animations.DescriptionAnimation
import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView

import ir.gartadex.app.Activity.GroupMarket
import ir.gartadex.app.Activity.GroupProduct
import ir.gartadex.app.Activity.MarketProfile
import ir.gartadex.app.Activity.ProductProfile
import ir.gartadex.app.Adapter.Home.HomeMarkets
import ir.gartadex.app.Adapter.Home.HomeOffers
import ir.gartadex.app.Adapter.Home.HomeProducts
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Model.Group.Detail
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Market : Fragment() {

    private var manager: FragmentManager? = null

    fun getManager(): FragmentManager {
        return manager!!
    }

    /**
     * This is an instance method, so it can be called on any Market; it returns a new fragment
     * rather than changing the receiver. The values are kept in the arguments bundle because
     * fragment arguments are restored when the system recreates the fragment, unlike plain fields.
     */
    fun newInstance(groupId: Int, groupName: String): Market {
        val market: Market = Market()
        val bundle: Bundle = Bundle()
        bundle.putInt("group_id", groupId)
        bundle.putString("group_name", groupName)
        market.arguments = bundle
        return market
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_market, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The slider is set up before any slide exists, so the slides added later by the request
        // callback pick up this transformer, indicator, animation and timing.
        getView()!!.findViewById<SliderLayout>(R.id.slider).setPresetTransformer(SliderLayout.Transformer.Accordion)
        getView()!!.findViewById<SliderLayout>(R.id.slider).setPresetIndicator(SliderLayout.PresetIndicators.Left_Bottom)
        getView()!!.findViewById<SliderLayout>(R.id.slider).setCustomAnimation(DescriptionAnimation())
        // The slider timing is set to 3000 milliseconds.
        getView()!!.findViewById<SliderLayout>(R.id.slider).setDuration(3000)
        getView()!!.findViewById<SliderLayout>(R.id.slider).setCustomIndicator(getView()!!.findViewById<PagerIndicator>(R.id.custom_indicator))

        getView()!!.findViewById<TextView>(R.id.marketShowAll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The arguments are read at click time. A Market created without newInstance has
                // null arguments and throws here.
                startActivity(Intent(context, GroupMarket::class.java).putExtra("id", arguments!!.getInt("group_id")).putExtra("title", arguments!!.getString("group_name")))
            }
        })
        getView()!!.findViewById<TextView>(R.id.productShowAll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // This link opens the group's product listing and passes the same "id" and "title"
                // extras as the market link.
                startActivity(Intent(context, GroupProduct::class.java).putExtra("id", arguments!!.getInt("group_id")).putExtra("title", arguments!!.getString("group_name")))
            }
        })

        val ai: ApiInterface = ApiClient.client.create(ApiInterface::class.java)
        // The callback can run after the user leaves the page, which is why each branch checks
        // getView() before touching widgets.
        ai.getGroupDetails(ir.gartadex.app.Model.User.getToken(context!!), arguments!!.getInt("group_id"), 10).enqueue(object : Callback<Detail> {
            override fun onFailure(call: Call<Detail>?, t: Throwable?) {
                Log.d("tester", "ok")
                if (getView() == null) return
                Toast.makeText(context, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<Detail>?, response: Response<Detail>?) {
                // A reply for a page whose view is gone has nothing to show.
                if (getView() == null) return
                // The screen is filled only for a body with success == 1 and results. A null
                // response, body or results, or any other success value, leaves the inflated
                // layout unchanged.
                if (response != null && response.body() != null) {
                    if (response!!.body()!!.success == 1 && response.body()!!.results != null) {
                        if (response!!.body()!!.results != null) {
                            // A null picture list only skips the slides; the counts, header image
                            // and lists below are still filled.
                            if (response!!.body()!!.results!!.groupPictures != null) {
                                response!!.body()!!.results!!.groupPictures!!.forEach {
                                    val textSliderView: DefaultSliderView = DefaultSliderView(activity)
                                    textSliderView
                                            .image(it.path)
                                    // Each slide gets its own new bundle to carry its click
                                    // target, and the click listener reads that target back.
                                    textSliderView.bundle(Bundle())
                                    // The slide opens either a market or a product profile
                                    if (it.marketId > 0) {
                                        // For example, a picture with marketId 5 stores market_id
                                        // 5 and product_id 0, so a tap opens MarketProfile with id
                                        // 5. When marketId is positive, productId is ignored. When
                                        // neither is positive, no keys are stored, both reads
                                        // return 0, and a tap does nothing.
                                        textSliderView.bundle.putInt("market_id", it.marketId)
                                        textSliderView.bundle.putInt("product_id", 0)
                                    } else if (it.productId > 0) {
                                        textSliderView.bundle.putInt("market_id", 0)
                                        textSliderView.bundle.putInt("product_id", it.productId)
                                    }

                                    textSliderView.setOnSliderClickListener(object : BaseSliderView.OnSliderClickListener {
                                        override fun onSliderClick(slider: BaseSliderView?) {
                                            // Both checks are separate ifs, but the bundle never
                                            // holds two positive ids, so one tap starts at most
                                            // one activity.
                                            if (slider!!.bundle.getInt("market_id") > 0)
                                                startActivity(Intent(context, MarketProfile::class.java).putExtra("id", slider!!.bundle.getInt("market_id")))
                                            if (slider!!.bundle.getInt("product_id") > 0)
                                                startActivity(Intent(context, ProductProfile::class.java).putExtra("id", slider!!.bundle.getInt("product_id")))
                                        }
                                    })

                                    getView()!!.findViewById<SliderLayout>(R.id.slider).addSlider(textSliderView)
                                }
                            }
                        }

                        // Each count is shown as the number followed by a fixed suffix.
                        getView()!!.findViewById<TextView>(R.id.marketCount).text = response!!.body()?.results?.marketCount.toString() + " فروشگاه تا کنون"
                        getView()!!.findViewById<TextView>(R.id.productCount).text = response!!.body()?.results?.productsCount.toString() + " محصول تا کنون"
                        // Glide loads the group header picture into the marketOffer image, using a
                        // request bound to the hosting activity.
                        GlideApp.with(activity!!).load(response!!.body()?.results?.groupIndexPic).into(getView()!!.findViewById<ImageView>(R.id.marketOffer))

                        // results!! cannot throw here, because the success branch already required
                        // results to be non-null; the list passed in may still be null.
                        val markets: HomeMarkets = HomeMarkets(context, response!!.body()?.results!!.markets)
                        // Each of the three lists gets a horizontal, non-reversed
                        // LinearLayoutManager, so its items scroll sideways in a single row.
                        getView()!!.findViewById<RecyclerView>(R.id.marketRecyclerView).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                        getView()!!.findViewById<RecyclerView>(R.id.marketRecyclerView).adapter = markets
                        markets.notifyDataSetChanged()

                        val products: HomeProducts = HomeProducts(context, response!!.body()?.results!!.groupProducts)
                        getView()!!.findViewById<RecyclerView>(R.id.productRecyclerView).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                        getView()!!.findViewById<RecyclerView>(R.id.productRecyclerView).adapter = products
                        products.notifyDataSetChanged()

                        // The third list shows the markets with offers and follows the same
                        // pattern as the market and product lists above.
                        val offers: HomeOffers = HomeOffers(context, response!!.body()?.results!!.marketsWithOffer)
                        getView()!!.findViewById<RecyclerView>(R.id.offerRecyclerView).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                        getView()!!.findViewById<RecyclerView>(R.id.offerRecyclerView).adapter = offers
                        offers.notifyDataSetChanged()
                    }
                }
            }
        })

    }
}
