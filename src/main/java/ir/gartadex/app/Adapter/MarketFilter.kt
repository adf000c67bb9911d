/*
 * Shows markets.result as home_market_item rows with a title, picture and score. A tap opens
 * MarketProfile with the market id. A long press opens a popup menu whose delete item asks for
 * confirmation in a dialog. When confirmed, setMarketFavorite is sent with the user's token and
 * the market id. If the JSON reply has success equal to 1, the listener is asked to update the
 * list; a failed request shows a toast instead.
 */
package ir.gartadex.app.Adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.makeramen.roundedimageview.RoundedImageView

import ir.gartadex.app.Activity.MarketProfile
import ir.gartadex.app.Fragment.Favorite.MarketFavoriteInterface
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.Market.Filter
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import me.zhanghai.android.materialratingbar.MaterialRatingBar

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

class MarketFilter(
    var context: Context?,
    var markets: Filter,
    var listener: MarketFavoriteInterface?
) : RecyclerView.Adapter<MarketFilter.MarketViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MarketViewHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.home_market_item, parent, false)
        return MarketViewHolder(view)
    }

    override fun onBindViewHolder(holder: MarketViewHolder?, position: Int) {
        val market = markets.result[position]
        holder?.marketTitle?.text = market.title
        GlideApp.with(context).load(market.picture).into(holder?.marketImage!!)
        // score is converted to Float because the rating bar's rating takes a Float.
        holder?.marketRate?.rating = market.score.toFloat()
        holder?.marketContainer?.setOnClickListener(View.OnClickListener {
            // FLAG_ACTIVITY_NEW_TASK lets the profile start from a context that is not an
            // Activity.
            context?.startActivity(
                Intent(context, MarketProfile::class.java)
                    .putExtra("id", market.id).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        })
        holder?.marketContainer?.setOnLongClickListener {
            showPopupMenu(it, position)
            // Returning true consumes the long press, so the click listener does not also fire.
            return@setOnLongClickListener true
        }
    }

  /**
   * position is the index captured when the row was bound. The dialog text and the request read
   * markets.result[position] again when they run, so they use whichever entry sits at that index
   * at that moment.
   */
  private fun showPopupMenu(view: View, position: Int) {
        // inflate menu

        val menu = PopupMenu(context!!, view)
        menu.menuInflater.inflate(R.menu.fav_menu, menu.menu)
        menu.setOnMenuItemClickListener { item -> // Handle Popup menu item clicks here.
            if (item.itemId == R.id.delete) {
                Helper.showDialog(context!!, false).title("حذف از علاقه مندی ها" + (markets.result[position].title))
                    .content("آیا مطمئنید که میخواهید فروشگاه " + (markets.result[position].title) + " را از لیست علاقه مندی ها حذف نمایید؟")
                    .positiveText("بله").negativeText("خیر").onPositive { dialog, which ->
                        val apiInterface: ApiInterface =
                            ApiClient.client.create(ApiInterface::class.java)
                        // The token comes from User for the given context, and the id is read at
                        // confirmation time rather than when the menu opened.
                        apiInterface.setMarketFavorite(
                            User.getToken(context!!), markets.result[position].id
                        ).enqueue(object : retrofit2.Callback<ResponseBody?> {
                            override fun onResponse(
                                call: Call<ResponseBody?>?,
                                response: Response<ResponseBody?>?
                            ) {
                                // Only a success value of 1 calls updateList. Any other value
                                // leaves the rows as they are and shows nothing.
                                if (Helper.json(response).getInt("success") == 1) {
                                    listener?.updateList()
                                }
                            }

                            // A failed request leaves the list as shown and shows the error.
                            override fun onFailure(call: Call<ResponseBody?>?, t: Throwable?) {
                                Toast.makeText(context, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                            }
                        })
                    }.show()
            }
            // Returning true marks every menu item click as handled, whether or not it is delete.
            true
        }
        menu.show()
    }

    override fun getItemCount(): Int {
        return markets.result.size
    }

    /**
     * Holds one row's title, picture, rating bar and tap area, looked up once when
     * home_market_item is inflated.
     */
    inner class MarketViewHolder(
        itemView: View
    ) :
        RecyclerView.ViewHolder(itemView) {
        var marketTitle: TextView = itemView.findViewById(R.id.marketTitle)
        var marketImage: RoundedImageView = itemView.findViewById(R.id.marketImage)
        var marketRate: MaterialRatingBar = itemView.findViewById(R.id.marketRate)
        var marketContainer: RelativeLayout = itemView.findViewById(R.id.marketContainer)

    }


}
