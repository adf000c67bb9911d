/*
 * Shows a product's intro tab. newInstance stores the description, group, market details,
 * favourite flag, score and up to two feature title/value pairs in the fragment's arguments, and
 * onViewCreated reads them back under the same string keys to fill the tab_product_intro layout.
 * After binding those views, it starts two asynchronous Retrofit calls: one for similar products
 * and one for the market's products. Each successful response fills a horizontal RecyclerView with
 * a MarketProducts adapter. The keys written in newInstance and read in onViewCreated must match
 * exactly, because a mismatched key silently yields null or zero.
 */
package ir.gartadex.app.Fragment.ProductProfile

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView

import ir.gartadex.app.Activity.MarketProfile
import ir.gartadex.app.Adapter.Market.MarketProducts
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Model.Market.Product
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import me.zhanghai.android.materialratingbar.MaterialRatingBar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Intro : Fragment() {
   private var _manager: FragmentManager? = null

    /**
     * The !! makes reading manager throw a NullPointerException whenever _manager is still null.
     */
    val manager: FragmentManager
        get() = _manager!!

    /**
     * This is an instance method, so a caller needs an Intro to call it, and it returns a separate
     * new Intro. The nullable feature strings are stored as null when they are absent.
     */
    fun newInstance(
        desc: String,
        group: String,
        marketTitle: String,
        isFav: Int,
        score: Int,
        marketId: Int,
        marketLogo: String,
        fTitle1: String?,
        fValue1: String?,
        fTitle2: String?,
        fValue2: String?,
        productId: Int
    ): Intro {
        var fragment = Intro()
        var bundle = Bundle()
        bundle.putString("desc", desc)
        bundle.putString("group", group)
        bundle.putString("market", marketTitle)
        bundle.putInt("is_fav", isFav)
        bundle.putInt("score", score)
        bundle.putInt("market_id", marketId)
        bundle.putInt("product_id", productId)
        bundle.putString("market_logo", marketLogo)
        bundle.putString("f_title_1", fTitle1)
        bundle.putString("f_value_1", fValue1)
        bundle.putString("f_title_2", fTitle2)
        bundle.putString("f_value_2", fValue2)

        // Putting the values in arguments rather than in fields lets them survive when the
        // framework re-creates the fragment.
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.tab_product_intro, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Html.fromHtml renders markup inside desc instead of showing the raw tags.
        view.findViewById<TextView>(R.id.introDesc)
            .setText(Html.fromHtml(arguments?.getString("desc")))
        view.findViewById<TextView>(R.id.introGroup).text = arguments?.getString("group")
        view.findViewById<TextView>(R.id.introMarketTitle).text = arguments?.getString("market")

        GlideApp.with(context)
            .load(arguments?.getString("market_logo"))
            .into(view.findViewById<RoundedImageView>(R.id.introMarketLogo))

        // The !! throws if the fragment was created without arguments. The integer score becomes a
        // Float for the rating bar, so 4 shows as 4.0 stars.
        view.findViewById<MaterialRatingBar>(R.id.marketRate)
            .rating = arguments!!.getInt("score").toFloat()

        // The market profile screen receives the market id under the extra key "id", not
        // "market_id".
        view.findViewById<ImageView>(R.id.introInfo).setOnClickListener { view ->
            val intent = Intent(context, MarketProfile::class.java)
            startActivity(intent.putExtra("id", arguments!!.getInt("market_id")))
        }

        // Only the exact value 1 switches to the filled icon. A missing key reads as 0, so the
        // layout's default icon stays.
        if (arguments?.getInt("is_fav") == 1) {
            GlideApp.with(context)
                .load(R.drawable.favorite_fill)
                .into(view.findViewById<ImageView>(R.id.introLike))
        }

        val webservice = ApiClient.client.create(ApiInterface::class.java)

        // isNullOrEmpty treats a missing key, a stored null and "" alike, and hides both the
        // feature row and its divider line.
        if (arguments?.getString("f_title_1").isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.feature1).visibility = View.GONE
            view.findViewById<View>(R.id.line1).visibility = View.GONE
        }
        if (arguments?.getString("f_title_2").isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.feature2).visibility = View.GONE
            view.findViewById<View>(R.id.line2).visibility = View.GONE
        }

        // The text is set even when the row was hidden above. When it shows, a title "Color" with
        // value "Red" reads "Color: Red".
        view.findViewById<TextView>(R.id.feature1).text =
            arguments?.getString("f_title_1") + ": " + arguments?.getString("f_value_1")

        view.findViewById<TextView>(R.id.feature2).text =
            arguments?.getString("f_title_2") + ": " + arguments?.getString("f_value_2")


        // Requests products similar to product_id. The result fills marketRecyclerView.
        webservice.getSimilarProducts(arguments!!.getInt("product_id"),3)
            .enqueue(object : Callback<Product> {
                override fun onResponse(call: Call<Product>?, response: Response<Product>?) {
                    // Any other outcome, such as a null body or a success value other than 1,
                    // leaves the list empty without notice.
                    if (response != null && response.body() != null && response.body()!!.success == 1) {

                        val marketProducts = MarketProducts(context, response.body()!!, false, null)
                        // The fragment's view may already be gone when the response arrives
                        this@Intro.view?.findViewById<RecyclerView>(R.id.marketRecyclerView)?.apply {
                            // Horizontal and not reversed, so items scroll left to right.
                            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL,false)
                        }
                        this@Intro.view?.findViewById<RecyclerView>(R.id.marketRecyclerView)
                            ?.adapter = marketProducts
                        marketProducts.notifyDataSetChanged()
                    }
                }

                // A failed similar-products request is logged with an empty message and leaves
                // that list empty.
                override fun onFailure(call: Call<Product>?, t: Throwable?) {
                    Log.d("darius", "")
                }
            })

        // Sends the stored user token with the market and product ids, and the response fills
        // productRecyclerView.
        webservice.getMarketProfileProducts(
            User.getToken(requireContext()),
            arguments!!.getInt("market_id"),
            arguments!!.getInt("product_id")
        ).enqueue(object : Callback<Product> {
            override fun onResponse(call: Call<Product>?, response: Response<Product>?) {
                if (response != null && response.body() != null && response.body()!!.success == 1) {

                    // Unlike the similar-products list, which passes false, this adapter takes the
                    // static MarketProfile.isOwner flag.
                    val marketProducts =
                        MarketProducts(
                            context,
                            response.body()!!,
                            MarketProfile.isOwner,
                            null
                        )
                    this@Intro.view?.findViewById<RecyclerView>(R.id.productRecyclerView)?.apply {
                        layoutManager = LinearLayoutManager(
                            activity, RecyclerView.HORIZONTAL,
                              false
                        )
                    }
                    // The safe call skips binding if the view was destroyed before the response
                    // arrived.
                    this@Intro.view?.findViewById<RecyclerView>(R.id.productRecyclerView)
                        ?.adapter = marketProducts
                    marketProducts.notifyDataSetChanged()
                }
            }

            override fun onFailure(call: Call<Product>?, t: Throwable?) {
                // Only the throwable's text is logged, and the product list stays empty.
                Log.d("Darius", t.toString())
            }
        })

    }
}
