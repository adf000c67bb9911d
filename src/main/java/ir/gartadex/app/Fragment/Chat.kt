/*
 * Shows a chat list from the web service in a RecyclerView that supports pull-to-refresh.
 * onCreateView inflates the shared notification layout. onViewCreated then sends one getChatList
 * request with the token from User.getToken and registers a refresh listener that sends the same
 * request again. A reply with success == 1 gets a fresh adapter and layout manager and clears the
 * refresh indicator. Any other reply writes a fixed message into the noFav text view, and a
 * network failure only clears the indicator.
 */
package ir.gartadex.app.Fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Chat : Fragment() {
    /**
     * Non-null view of _manager; because of the !!, reading it while _manager is null throws a
     * NullPointerException.
     */
    val manager: FragmentManager
        get() = _manager!!

    /**
     * Builds a separate Chat with an empty arguments Bundle and leaves the instance it is called
     * on untouched, so the new fragment carries no arguments.
     */
    fun newInstance(): Chat {
        val chat = Chat()
        val args = Bundle()
        chat.setArguments(args)
        return chat
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is fragment_notification, so the ids looked up later (notifRecyclerView,
        // refresh, noFav) come from that file; attachToRoot is false because the fragment manager
        // adds the view to container itself.
        val view = inflater.inflate(R.layout.fragment_notification, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One service instance is created here and captured by the refresh listener below, so
        // every pull reuses it.
        val ai = ApiClient.client.create(ApiInterface::class.java)
        // This first load runs once when the view is created, and the refresh listener repeats the
        // same request on each pull. It needs an attached context; a reply that arrives after the
        // view is gone is dropped.
        ai.getChatList(User.getToken(context!!)).enqueue(object : Callback<ir.gartadex.app.Model.Chat> {
            override fun onResponse(
                call: Call<ir.gartadex.app.Model.Chat>?,
                response: Response<ir.gartadex.app.Model.Chat>?
            ) {
                // The callback runs later, so if the view was destroyed meanwhile, view is null
                // and the reply is ignored before any findViewById runs.
                if (this@Chat.view == null) return
                // The safe calls send a null response, a null body or any success value other than
                // 1 to the else branch, so the !! below only runs once success == 1 has been seen.
                if (response?.body()?.success == 1) {
                    // A new adapter over this reply's body replaces whatever the list showed
                    // before instead of updating an old adapter.
                    val chatAdapter = ir.gartadex.app.Adapter.Chat(context, response!!.body()!!)
                    this@Chat.view!!.findViewById<RecyclerView>(R.id.notifRecyclerView)
                        .setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
                    this@Chat.view!!.findViewById<RecyclerView>(R.id.notifRecyclerView).setAdapter(chatAdapter)
                    chatAdapter.notifyDataSetChanged()
                    this@Chat.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing =
                            false
                } else {
                    // This branch leaves the list and the refresh indicator as they were and only
                    // sets the text.
                    val noFav = this@Chat.view!!.findViewById<TextView>(R.id.noFav)
                    noFav.text = "گفتگویی یافت نشد!"
                }
            }

            // The Throwable is not used, and the list and noFav text keep their current contents.
            override fun onFailure(call: Call<ir.gartadex.app.Model.Chat>?, t: Throwable?) {
                if (this@Chat.view == null) return
                this@Chat.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            }
        })
        // Inside onViewCreated the fragment's view is the one returned by onCreateView, so this !!
        // holds here.
        this@Chat.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            // context!! is read on each pull, so a pull while the fragment is detached throws
            // before any request is sent.
            ai.getChatList(User.getToken(context!!)).enqueue(object : Callback<ir.gartadex.app.Model.Chat> {
                override fun onResponse(
                    call: Call<ir.gartadex.app.Model.Chat>?,
                    response: Response<ir.gartadex.app.Model.Chat>?
                ) {
                    if (this@Chat.view == null) return
                    if (response?.body()?.success == 1) {
                        val chatAdapter = ir.gartadex.app.Adapter.Chat(context, response!!.body()!!)
                        this@Chat.view!!.findViewById<RecyclerView>(R.id.notifRecyclerView)
                            .setLayoutManager(
                                LinearLayoutManager(
                                    activity,
                                    LinearLayoutManager.VERTICAL,
                                    false
                                )
                            )
                        this@Chat.view!!.findViewById<RecyclerView>(R.id.notifRecyclerView).setAdapter(chatAdapter)
                        chatAdapter.notifyDataSetChanged()
                        this@Chat.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing =
                                false
                    } else {
                        val noFav = this@Chat.view!!.findViewById<TextView>(R.id.noFav)
                        noFav.text = "گفتگویی یافت نشد!"
                        // Unlike the first load, this else branch also clears the indicator, so a
                        // pull without a success reply stops spinning.
                        this@Chat.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                    }
                }

                override fun onFailure(call: Call<ir.gartadex.app.Model.Chat>?, t: Throwable?) {
                    if (this@Chat.view == null) return
                    this@Chat.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                }
            })
        }
    }

    /**
     * Backing field read by manager.
     */
    private var _manager: FragmentManager? = null
}
