/*
 * Lets the user search products by name and narrow them by group, price range and market score.
 * The chosen filters live in companion fields shared by every instance. The filter button resets
 * them and opens a dialog whose expandable list is filled from a groups request. The dialog's
 * check button sends the name, the comma-joined prices and groups and a JSON score to
 * productFilter. The keyboard search sends the same request with the current price and group
 * choices but an empty score. Either way, a 200 reply replaces the product adapter.
 */
package ir.gartadex.app.Activity

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.GsonBuilder
import ir.gartadex.app.Adapter.Filter.Filter
import ir.gartadex.app.Adapter.Market.MarketProducts
import ir.gartadex.app.Helper.Fonts
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.Group.Group
import ir.gartadex.app.Model.Market.Product
import ir.gartadex.app.Model.MarketScore
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface
import kotlinx.android.synthetic.main.activity_filter_product.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class FilterProduct : AppCompatActivity() {

    /**
     * Because these sit in a companion object, they outlive any single screen and are shared by
     * every FilterProduct instance. Before the filter button is first pressed, price, groups and
     * rate are null.
     */
    companion object {
        lateinit var name: String
        var price: ArrayList<String>? = null
        var groups: ArrayList<String>? = null
        var rate: MarketScore? = null
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_product)

        val ai = ApiClient.client.create(ApiInterface::class.java)

        //On Enter search
        txtTitle.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                //if is search button
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Lists are joined with commas, so ["10","20"] becomes "10,20". Before the
                    // first filter press both lists are null, so null is passed. After a reset
                    // with nothing chosen, each gives an empty string.
                    val name = "${txtTitle.text}"

                    // filter parameters
                    val prices = price?.joinToString(",")
                    val group = groups?.joinToString(",")
                    // The keyboard search always sends an empty score; only the dialog's check
                    // button serializes the chosen rate.
                    val score = ""

                    val callFilter = ai.productFilter(name , prices , group , score)
                    callFilter.enqueue(object : Callback<Product> {
                        override fun onResponse(call: Call<Product>?, response: Response<Product>?) {
                            if (response != null && response.code() == 200){
                                // A 200 reply with a null body throws at the assertion; replies
                                // with any other code leave the current list in place.
                                val adapter = MarketProducts(this@FilterProduct,response.body()!!,false,null)
                                val layoutManager = FlexboxLayoutManager(this@FilterProduct)
                                layoutManager.flexDirection = FlexDirection.ROW
                                layoutManager.justifyContent = JustifyContent.FLEX_END
                                layoutManager.flexWrap = FlexWrap.WRAP
                                productRecyclerView.layoutManager = layoutManager
                                productRecyclerView.adapter = adapter
                                adapter.notifyDataSetChanged()
                            }
                        }

                        override fun onFailure(call: Call<Product>?, t: Throwable?) {
                            // On failure only a debug log line is written; the user sees no
                            // message and the list is unchanged.
                            Log.d("dev","")
                        }
                    })
                    return true
                }
                return false
            }
        })

        // btn filter on press
        imgFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //init variable
                groups = ArrayList()
                price = ArrayList()
                rate = null
                name = ""

                //create dialog
                val dialog = Helper.showDialog(this@FilterProduct , false)
                        .cancelable(true)
                        .customView(R.layout.filter_dialog , false)
                        .build()
                dialog.show()
                // A transparent window background leaves only the custom layout visible, so its
                // own shape and corners show.
                dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The assertion throws if the built dialog has no custom view.
                val dialogView = dialog.customView!!
                val textView = dialogView.findViewById<TextView>(R.id.filterTitle)

                //on press dialog button
                val imgButton = dialogView.findViewById<ImageView>(R.id.filterCheck)
                imgButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        //get curent score
                        var s = ""
                        if (rate != null){
                            val gson = GsonBuilder().disableHtmlEscaping().create()
                            s = gson.toJson(rate)
                        }

                        // filter parameters
                        val name = "${txtTitle.text}"
                        val prices = price?.joinToString(",")
                        val group = groups?.joinToString(",")
                        val score = s

                        val callFilter = ai.productFilter(name , prices , group , score)
                        callFilter.enqueue(object : Callback<Product> {
                            override fun onResponse(call: Call<Product>?, response: Response<Product>?) {
                                if (response != null && response.code() == 200){
                                    val adapter = MarketProducts(this@FilterProduct,response.body()!!,false,null)
                                    val layoutManager = FlexboxLayoutManager(this@FilterProduct)
                                    layoutManager.flexDirection = FlexDirection.ROW
                                    // Results from the dialog are centred in each row, while the
                                    // keyboard search packs them toward the row end.
                                    layoutManager.justifyContent = JustifyContent.CENTER
                                    layoutManager.flexWrap = FlexWrap.WRAP
                                    productRecyclerView.layoutManager = layoutManager
                                    productRecyclerView.adapter = adapter
                                    adapter.notifyDataSetChanged()
                                }
                                // The dialog closes on any server response, even one that is not
                                // 200. On failure it closes too, and the error is shown.
                                dialog.dismiss()
                            }

                            override fun onFailure(call: Call<Product>?, t: Throwable?) {
                                dialog.dismiss()
                                Toast.makeText(this@FilterProduct, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                            }
                        })

                    }
                })
                textView.typeface = Fonts.getFont(this@FilterProduct)
                // If filterList is absent, the adapter is simply not set.
                val expandedList: ExpandableListView? = dialogView.findViewById(R.id.filterList)

                //get group
                val group = ai.getGroups()
                group.enqueue(object : Callback<Group?> {
                    override fun onFailure(call: Call<Group?>?, t: Throwable?) {
                        Toast.makeText(this@FilterProduct, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                    }
                    override fun onResponse(call: Call<Group?>?, response: Response<Group?>?) {
                        // This local groups shadows the companion list, so the reply does not
                        // change the companion choices. A reply with no body gives null here and
                        // leaves the list empty.
                        val groups = response?.body()?.results

                        if (groups != null && groups.size > 0) {
                            // title and items line up by index: the fetched groups pair with the
                            // first title, and the strings "1" and "2" pair with the other two.
                            val title = arrayListOf("دسته بندی" , "رنج قیمت" , "رتبه فروشگاه")
                            val items = ArrayList<Any>()
                            items.add(groups)
                            items.add("1")
                            items.add("2")

                            //create expandable list
                            val expandableList = Filter(title , items, Filter.Type.GROUP, this@FilterProduct)
                            expandedList?.setAdapter(expandableList)
                            expandableList.notifyDataSetChanged()
                        }
                    }
                })
            }
        })

        // btn back on press
        imgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }
}
