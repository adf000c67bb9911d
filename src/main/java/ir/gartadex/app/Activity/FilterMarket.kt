/*
 * Searches markets by title when the keyboard's search action is pressed and shows the results in
 * a wrapping grid. The editor listener reads the saved user token and the current text and sends
 * one request through the API client. On a 200 reply it builds a new MarketFilter adapter and
 * Flexbox layout for productRecyclerView, so each search replaces the previous results. The back
 * image closes the screen.
 */
package ir.gartadex.app.Activity

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import ir.gartadex.app.Adapter.MarketFilter
import ir.gartadex.app.Model.Market.Filter
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface
import kotlinx.android.synthetic.main.activity_filter_market.*
import retrofit2.Call
import retrofit2.Response
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class FilterMarket : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context?) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_market)

        // One API proxy is built per onCreate and captured by the listener, so every search reuses
        // it.
        val ai = ApiClient.client.create(ApiInterface::class.java)

        txtTitle.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The token is read again on every search, so a newly saved token is used
                    // without recreating the screen.
                    val token = User.getToken(this@FilterMarket)
                    val callFilter = ai.searchMarket(token,"${txtTitle.text}")

                    callFilter.enqueue(object : retrofit2.Callback<Filter> {
                        override fun onFailure(call: Call<Filter>?, t: Throwable?) {
                            // On failure the list keeps whatever results it already showed, and
                            // the error is shown.
                            Log.d("Devf" ,"")
                            Toast.makeText(this@FilterMarket, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                        }
                        override fun onResponse(call: Call<Filter>?, response: Response<Filter>?) {
                           // Only status 200 updates the list; any other code is ignored and the
                           // old results stay. The body is asserted non-null, so a 200 reply with
                           // no body would throw here.
                           if (response != null && response.code() == 200){
                               val adapter = MarketFilter(this@FilterMarket,response.body()!!,null)
                               val layoutManager = FlexboxLayoutManager(this@FilterMarket)
                               layoutManager.flexDirection = FlexDirection.ROW
                               // Items fill each row from left to right, wrap onto new rows when
                               // full, and each row is packed toward its end edge.
                               layoutManager.justifyContent = JustifyContent.FLEX_END
                               layoutManager.flexWrap = FlexWrap.WRAP
                               productRecyclerView.layoutManager = layoutManager
                               productRecyclerView.adapter = adapter
                               adapter.notifyDataSetChanged()
                            }
                        }
                    })

                    // Returning true consumes the search action; every other action returns false
                    // so the editor's default handling still runs.
                    return true
                }
                return false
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
