/*
 * Shows the comments of one product and lets the user post a new one. Both requests take the
 * product id from the fragment's arguments, which newInstance sets. In onViewCreated the add
 * button is first wired to an input dialog whose text is sent with the user's token. The comment
 * list is then requested without a token and bound to a vertical list when the reply reports
 * success.
 */
package ir.gartadex.app.Fragment.ProductProfile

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
    private var manager: FragmentManager?=null


    /**
     * Returns a new fragment, not this one, holding the product id under "product_id" for both
     * requests to read.
     */
    fun newInstance(product_id : Int): Comment {
        val comment = Comment()
        val bundle = Bundle()
        bundle.putInt("product_id",product_id)
        comment.arguments = bundle
        return comment
    }
    fun getManager(): FragmentManager {
        return manager ?:throw NullPointerException()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.tab_comment, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ai : ApiInterface = ApiClient.client.create<ApiInterface>(ApiInterface::class.java)

        // At this point getView returns the view passed in. The button must exist in the layout,
        // because this call has no null check.
        getView()!!.findViewById<FloatingActionButton>(R.id.commentFab).setOnClickListener {
            // The third argument to input is false, so the dialog does not accept empty input and
            // onInput runs only with some text. The prefill is empty.
            Helper.showDialog(context!!,false).positiveText("ارسال نظر").negativeText("انصراف").input(
                "لطفا نظر خود را وارد نمایید",""
            ,false ,object : MaterialDialog.InputCallback{
                override fun onInput(dialog: MaterialDialog, input: CharSequence?) {
                    // The token and product id are read when the user submits, and one comment is
                    // sent per confirmed dialog.
                    ai.saveProductComment(User.getToken(context!!),(arguments?:throw NullPointerException()).getInt("product_id"),input.toString())
                        .enqueue(object :Callback<ir.gartadex.app.Model.Market.Comment>{
                            override fun onFailure(
                                call: Call<ir.gartadex.app.Model.Market.Comment?>?,
                                t: Throwable?
                            ) {
                                // The reply may arrive after the fragment has left its activity,
                                // and then there is no context to show a toast on.
                                Log.d("applog",t?.message)
                                if (context == null) return
                                Toast.makeText(context!!,"خطا در برقراری ارتباط",Toast.LENGTH_LONG).show()
                            }

                            override fun onResponse(
                                call: Call<ir.gartadex.app.Model.Market.Comment?>?,
                                response: Response<ir.gartadex.app.Model.Market.Comment?>?
                            ) {
                                // The server's message is shown whatever its success value, or the
                                // connection error for a reply with no body; a page that has left
                                // shows none.
                                if (context == null) return
                                Toast.makeText(context!!,response?.body()?.message ?: "خطا در برقراری ارتباط",Toast.LENGTH_LONG).show()
                            }
                        })
                }
            }).show()
        }

        // The list request runs once per view creation, after the button is set up, and sends no
        // token.
        ai.getProductComments(
            (arguments?:throw NullPointerException())
                .getInt("product_id")).enqueue(object :Callback<ir.gartadex.app.Model.Market.Comment>{
            override fun onFailure(
                call: Call<ir.gartadex.app.Model.Market.Comment?>?,
                t: Throwable?
            ) {
                // On failure the error is only logged; the list stays empty and the user sees no
                // message.
                Log.d("applog",t?.message)
            }

            override fun onResponse(
                call: Call<ir.gartadex.app.Model.Market.Comment?>?,
                response: Response<ir.gartadex.app.Model.Market.Comment?>?
            ) {
                // A reply for a page whose view is gone has nothing to show.
                if (getView() == null) return
                if(response?.body()?.success == 1 ){
                    // A new adapter is built from the whole reply. These lookups have no ?., so
                    // the layout must contain commentRecyclerView.
                    val adapter = ir.gartadex.app.Adapter.Market.Comment(context,  response.body()?:throw NullPointerException())
                    // The layout manager is set before the adapter and lists the comments top to
                    // bottom in one column.
                    getView()!!.findViewById<RecyclerView>(R.id.commentRecyclerView).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                    getView()!!.findViewById<RecyclerView>(R.id.commentRecyclerView).adapter = adapter
                    adapter.notifyDataSetChanged()

                }
            }
        })

    }
}
