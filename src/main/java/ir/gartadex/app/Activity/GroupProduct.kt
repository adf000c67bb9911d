/*
 * Shows the products of one group, using the same layout and the same getGroupDetails request as
 * the market screen but reading the product fields of the result. onCreate sets the title from the
 * "title" extra, relabels the filter field, opens a dialog and sends the request with the user's
 * token and the "id" extra. A body with success 1 fills a wrapping Flexbox grid through a
 * HomeProducts adapter and shows the product count. Text typed in the filter reaches the adapter's
 * filter only after that adapter has been created.
 */
package ir.gartadex.app.Activity

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import ir.gartadex.app.Adapter.Home.HomeProducts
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

class GroupProduct : AppCompatActivity() {
    /**
     * Set only inside the successful response callback. Until then, the watcher's isInitialized
     * check skips filtering, which avoids an UninitializedPropertyAccessException.
     */
    lateinit var adapter: HomeProducts
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_market_product_group)
        Helper.setWindowConfig(this, this.window, R.color.colorPrimary)
        val txtTitle: TextView = findViewById(R.id.txtTitle)
        txtTitle.text = "محصولات ${intent.getStringExtra("title")}"
        // The layout is shared with the market list, so this screen overrides the hint on the
        // TextInputLayout that wraps the filter field.
        val filter: TextInputLayout = findViewById(R.id.filterLayout)
        filter.hint = "جستجوی محصولات"
        val apiInterface: ApiInterface = ApiClient.client.create(ApiInterface::class.java)
        val dialog: MaterialDialog = Helper.showDialog(this, true).content("در حال دریافت اطلاعات").show()
        val filterInput: EditText = findViewById(R.id.filter)
        filterInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The adapter only exists once the group details have been loaded
                if (this@GroupProduct::adapter.isInitialized) {
                    adapter.filter.filter(s);
                }
            }
        })
        // The "id" extra falls back to 0 when absent. The request is queued asynchronously, and
        // its callbacks run on the main thread under Retrofit's Android default.
        apiInterface.getGroupDetails(User.getToken(this), intent.getIntExtra("id", 0), 0).enqueue(object : Callback<Detail> {
            override fun onResponse(call: Call<Detail>?, response: Response<Detail>?) {
                // Closing the dialog first means it disappears whatever the response contains.
                dialog.dismiss()
                if (response != null) {
                    // Any response other than a non-null body with success equal to 1 leaves the
                    // grid empty and shows nothing.
                    if (response.body() != null && response.body()?.success == 1) {
                        val txtTotalFav: TextView = findViewById(R.id.totalFav)
                        // Reads productsCount and groupProducts, whereas the market screen reads
                        // marketCount and markets from the same result.
                        txtTotalFav.text = "${response.body()?.results?.productsCount} محصول تا کنون"
                        adapter = HomeProducts(this@GroupProduct, response.body()?.results?.groupProducts!!)
                        // Rows of product items wrap onto new lines and are packed toward the end
                        // edge of each row.
                        val layoutManager = FlexboxLayoutManager(this@GroupProduct)
                        layoutManager.flexDirection = FlexDirection.ROW
                        layoutManager.justifyContent = JustifyContent.FLEX_END
                        layoutManager.flexWrap = FlexWrap.WRAP
                        // The RecyclerView keeps the id it has in the shared market layout.
                        val mRecyclerView: RecyclerView = findViewById(R.id.marketRecyclerView)
                        mRecyclerView.layoutManager = layoutManager
                        mRecyclerView.adapter = adapter
                        adapter?.notifyDataSetChanged()
                    }
                }
            }

            // On a transport failure, only the dialog is closed.
            override fun onFailure(call: Call<Detail>?, t: Throwable?) {
                dialog.dismiss()
            }

        })
        val imgBack: ImageButton = findViewById(R.id.imgBack)
        imgBack.setOnClickListener(View.OnClickListener { onBackPressed() })
    }

    /**
     * Lets Calligraphy apply its configured fonts to this activity's views by wrapping the base
     * context.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
