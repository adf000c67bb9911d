/*
 * Shows a market's comments in a list and lets the user post a new one. The market id travels in
 * the fragment's arguments under "market_id", which newInstance sets and both the list request and
 * the post read back, so the fragment has to be built through newInstance. When the view is ready,
 * onViewCreated starts the list request and wires the button to a dialog. Both calls go through
 * one ApiInterface proxy and answer asynchronously through Retrofit callbacks, which check that
 * the page is still there before touching the UI. Sending a comment does not reload the list.
 */
package ir.gartadex.app.Fragment.MarketProfile

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Comment : Fragment() {
    private var manager: FragmentManager? = null
    fun getManager(): FragmentManager = manager!!

    /**
     * Although it is a member, newInstance returns a fresh Comment that carries the id and leaves
     * the instance it is called on unchanged.
     */
    fun newInstance(market: Int): Comment {
        val args = Bundle()
        args?.putInt("market_id", market)
        val fragment = Comment()
        fragment.arguments = args
        return fragment
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * The tab_comment layout has to contain commentFab and commentRecyclerView, because
     * onViewCreated looks both up by those ids.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tab_comment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This one proxy serves both the post made from the button handler and the list load
        // further down.
        val ai = ApiClient.client.create(ApiInterface::class.java)

        // Asks the user for a comment and sends it for this market
        getView().findViewById<FloatingActionButton>(R.id.commentFab).setOnClickListener {
            // The false passed to input disallows an empty entry, so onInput runs only once some
            // text has been typed.
            Helper.showDialog(context!!,false)
                .positiveText("ارسال نظر")
                .negativeText("انصراف")
                .input("لطفا نظر خود را وارد نمایید", "", false,
                    object : MaterialDialog.InputCallback {
                        override fun onInput(dialog: MaterialDialog, input: CharSequence?) {
                            // The token is read again on each send, not once when the view is
                            // built.
                            val token = User.getToken(context!!)
                            // The market id comes from the arguments at the moment of sending, so
                            // it is the same id the list was loaded for.
                            ai.saveMarketComment(token,arguments!!.getInt("market_id"),input.toString())
                                .enqueue(object : Callback<ir.gartadex.app.Model.Market.Comment>{
                                    override fun onFailure(call: Call<ir.gartadex.app.Model.Market.Comment>?, t: Throwable?) {
                                        Log.d("jordan",t?.message)
                                        if (context == null) return
                                        Toast.makeText(context!!,"خطا در برقراری ارتباط",Toast.LENGTH_LONG).show()
                                    }

                                    override fun onResponse(call: Call<ir.gartadex.app.Model.Market.Comment>?, response: Response<ir.gartadex.app.Model.Market.Comment>?) {
                                        // Shows the server's own message as a toast, or the
                                        // connection error for a reply with no body. This is the
                                        // only feedback after sending; a page that has left shows
                                        // none.
                                        if (context == null) return
                                        Toast.makeText(context!!,response?.body()?.message ?: "خطا در برقراری ارتباط",Toast.LENGTH_LONG).show()

                                    }
                                })

                        }
                    }).show()


        }
        // The list is requested once each time the view is created. The onFailure below is empty,
        // so a failed load leaves the list blank with no message.
        ai.getMarketComments(arguments?.getInt("market_id")!!)
            .enqueue(object : Callback<ir.gartadex.app.Model.Market.Comment>{

                override fun onFailure(call: Call<ir.gartadex.app.Model.Market.Comment>?, t: Throwable?) {

                }

                override fun onResponse(call: Call<ir.gartadex.app.Model.Market.Comment>?, response: Response<ir.gartadex.app.Model.Market.Comment>?) {
                    // A reply for a page whose view is gone has nothing to show.
                    if (getView() == null) return
                    if (response!=null && response.body()!=null)
                    {
                        // Only a body whose success is 1 fills the list; any other value leaves
                        // the list as it was.
                        if (response.body()!!.success==1)
                        {
                            val adapter= ir.gartadex.app.Adapter.Market.Comment(context,response.body()!!)
                            // The layout is a plain vertical list, not reversed, and it is set
                            // again whenever a reply arrives.
                            getView().findViewById<RecyclerView>(R.id.commentRecyclerView)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
                            getView().findViewById<RecyclerView>(R.id.commentRecyclerView)?.adapter = adapter
                            adapter.notifyDataSetChanged()
                        }

                    }

                }
            })



    }

}
