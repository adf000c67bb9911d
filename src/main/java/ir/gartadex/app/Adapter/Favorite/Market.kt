/*
 * Shows the user's favorite markets as a list and lets the user open or remove each one. Every
 * method reads the shared markets.result.markets list: getItemCount uses its size, binding fills
 * each row's title, picture and score, and the popup callbacks look up the market's title and id
 * by position. A tap opens MarketProfile with the market id. A long press opens a menu whose
 * delete entry asks for confirmation and then sends setMarketFavorite with the user's token. The
 * adapter never removes the row itself; the list changes only when the server reports success and
 * listener.updateList() lets the host reload the data.
 */
package ir.gartadex.app.Adapter.Favorite

import android.content.Context
import android.content.Intent
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.makeramen.roundedimageview.RoundedImageView

import ir.gartadex.app.Activity.MarketProfile
import ir.gartadex.app.Fragment.Favorite.MarketFavoriteInterface
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import me.zhanghai.android.materialratingbar.MaterialRatingBar

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is nullable. A tap with a null context does nothing, because of
 * context?.startActivity, but a long press throws, because showPopupMenu uses context!!.
 */
class Market(
    var context: Context?, var markets: ir.gartadex.app.Model.Favorite.Market,
    var listener: MarketFavoriteInterface?
) :
    RecyclerView.Adapter<Market.MarketViewHolder>() {

    /**
     * The view is inflated with attachToRoot false because RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MarketViewHolder {
        var view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.home_market_item, parent, false)
        return MarketViewHolder(view)
    }

    override fun onBindViewHolder(holder: MarketViewHolder?, position: Int) {
        // The position runs from 0 until getItemCount(), so it always indexes the same list whose
        // size is reported.
        val market = markets.result.markets[position]
        holder?.marketTitle?.text = market.title
        // Glide loads the picture into the image view asynchronously, so the row can appear before
        // its image does.
        GlideApp.with(context).load(market.picture).into(holder?.marketImage)
        // The score is converted because the rating bar takes a Float.
        holder?.marketRate?.rating = market.score.toFloat()
        holder?.marketContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity.
                context?.startActivity(
                    Intent(context, MarketProfile::class.java).putExtra("id", market.id)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        })
        // Returning true consumes the long press, so the click listener does not also fire and
        // open the profile.
        holder?.marketContainer?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                showPopupMenu(view!!, position)
                return true
            }
        })
    }

    /**
     * The menu comes from fav_menu, and only its delete item has an action.
     */
    private fun showPopupMenu(view: View, position: Int) {
        var popupMenu = PopupMenu(context!!, view)
        var inflater = popupMenu.menuInflater
        inflater.inflate(R.menu.fav_menu, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // Any other menu item falls through to return true and does nothing.
                if (item!!.itemId == R.id.delete) {
                    // The dialog title and text are built from the title of the market at this
                    // position, and only the positive button starts the request.
                    Helper.showDialog(context!!, false)
                        .title("حذف از علاقه مندی ها" + markets.result.markets[position].title)
                        .content("آیا مطمئنید که میخواهید فروشگاه " + markets.result.markets[position].title + " را از لیست علاقه مندی ها حذف نمایید؟")
                        .positiveText("بله").negativeText("خیر")
                        .onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                // A new ApiInterface is created from ApiClient.client each time
                                // the user confirms.
                                var ai = ApiClient.client.create(ApiInterface::class.java)
                                // The call is enqueued, so the dialog closes at once and the
                                // result arrives later in the callbacks below.
                                ai.setMarketFavorite(
                                    User.getToken(context!!),
                                    markets.result.markets[position].id
                                ).enqueue(object : Callback<ResponseBody> {
                                    override fun onResponse(
                                        call: Call<ResponseBody>?,
                                        response: Response<ResponseBody>?
                                    ) {
                                        // The body is parsed as JSON. Only "success" equal to 1
                                        // triggers a reload, and any other value, or an error
                                        // status, leaves the list as shown.
                                        var jsonObject = Helper.json(response)
                                        if (jsonObject!!.getInt("success") == 1) {
                                            // If no listener is set, a successful delete leaves
                                            // the stale row on screen.
                                            listener?.updateList()
                                        }
                                    }

                                    // A network failure leaves the list unchanged and shows the
                                    // error.
                                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                                        Toast.makeText(context, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                                    }
                                })
                            }
                        })
                        .show()
                }
                // Returning true marks every menu click as handled.
                return true
            }
        })
        popupMenu.show()
    }

    override fun getItemCount(): Int {
        return markets.result.markets.size
    }

    /**
     * The four views are looked up once per inflated row, so binding does not search the view tree
     * again.
     */
    inner class MarketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var marketTitle: TextView = itemView.findViewById(R.id.marketTitle)
        var marketImage: RoundedImageView = itemView.findViewById(R.id.marketImage)
        var marketRate: MaterialRatingBar = itemView.findViewById(R.id.marketRate)
        var marketContainer: RelativeLayout = itemView.findViewById(R.id.marketContainer)
    }
}
