/*
 * Shows the markets of one group. onCreate sets a title from the intent's "title" extra, opens a
 * dialog, and requests group details for the intent's "id" extra using the user's token. When a
 * successful body arrives, the callback closes the dialog, shows the market count, builds a
 * HomeMarkets adapter and attaches it to a wrapping Flexbox grid. The filter field's watcher
 * passes each change to the adapter's filter, but only once the adapter exists, so text typed
 * before the response arrives is not applied.
 */
package ir.gartadex.app.Activity

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import ir.gartadex.app.Adapter.Home.HomeMarkets
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.Group.Detail
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class GroupMarket : AppCompatActivity() {
    /**
     * Assigned only in the successful response callback. The filter watcher checks isInitialized
     * first because reading this property earlier would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: HomeMarkets
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_product_group)
        Helper.setWindowConfig(this, this.window, R.color.colorPrimary)
        val txtTitle: TextView = findViewById(R.id.txtTitle)
        // getStringExtra returns null when the extra is absent, and the string template then
        // inserts the text null.
        txtTitle.text = "فروشگاه های دسته بندی ${intent.getStringExtra("title")}"
        val apiInterface: ApiInterface = ApiClient.client.create(ApiInterface::class.java)
        // Opened before the request is queued and closed in both callbacks.
        val dialog: MaterialDialog = Helper.showDialog(this, true).content("در حال دریافت اطلاعات").show()
        val filterInput: EditText = findViewById(R.id.filter)
        filterInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The adapter only exists once the group details have been loaded
                if (this@GroupMarket::adapter.isInitialized) {
                    adapter.filter.filter(s);
                }
            }
        })
        // A missing "id" extra defaults to 0 and is still sent. The call runs asynchronously, and
        // Retrofit on Android delivers its callbacks on the main thread, so views can be touched
        // directly inside them.
        apiInterface.getGroupDetails(User.getToken(this), intent.getIntExtra("id", 0), 0).enqueue(object : Callback<Detail> {
            override fun onResponse(call: Call<Detail>?, response: Response<Detail>?) {
                // Closed before any check, so the dialog goes away for every response, including
                // error codes and unsuccessful bodies.
                dialog.dismiss()
                if (response != null) {
                    // Only a non-null body whose success is 1 fills the list. Any other response
                    // leaves the screen empty and shows no message.
                    if (response.body() != null && response.body()?.success == 1) {
                        val txtTotalFav: TextView = findViewById(R.id.totalFav)
                        txtTotalFav.text = "${response.body()?.results?.marketCount} فروشگاه تا کنون"
                        // Creating the adapter here is what lets the filter watcher start
                        // forwarding text.
                        adapter = HomeMarkets(this@GroupMarket, response.body()?.results?.markets!!)
                        // Lays items out in rows that wrap onto new lines, with each row packed
                        // toward its end edge.
                        val layoutManager = FlexboxLayoutManager(this@GroupMarket)
                        layoutManager.flexDirection = FlexDirection.ROW
                        layoutManager.justifyContent = JustifyContent.FLEX_END
                        layoutManager.flexWrap = FlexWrap.WRAP
                        val mRecyclerView: RecyclerView = findViewById(R.id.marketRecyclerView)
                        mRecyclerView.layoutManager = layoutManager
                        mRecyclerView.adapter = adapter
                        adapter?.notifyDataSetChanged()
                    }
                }
            }

            // A transport failure only closes the dialog; the user sees nothing.
            override fun onFailure(call: Call<Detail>?, t: Throwable?) {
                Log.d("GroupMarket","")
                dialog.dismiss()
            }

        })
        val imgBack: ImageButton = findViewById(R.id.imgBack)
        imgBack.setOnClickListener(View.OnClickListener { onBackPressed() })
    }

    /**
     * Wraps the base context so Calligraphy can apply its configured fonts to views this activity
     * inflates.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
