/*
 * Shows notifications from the web service in a reversed RecyclerView that supports
 * pull-to-refresh. onViewCreated sends one getNotifications request with the token from
 * User.getToken and registers a refresh listener that repeats it with the same service instance. A
 * reply with success == 1 gets a new adapter and a reversed LinearLayoutManager. Any other reply
 * clears the indicator and shows text taken from the reply in noFav, so the message can differ
 * from one reply to the next. Network failures clear the indicator and change nothing else.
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

class Notification : Fragment() {
    /**
     * Non-null view of _manager; reading it while _manager is null throws because of the !!.
     */
    val manager: FragmentManager
        get() = _manager!!

    /**
     * Returns a separate Notification with an empty arguments Bundle and does not change the
     * receiver.
     */
    fun newInstance(): Notification {
        val notification = Notification()
        val args = Bundle()
        notification.setArguments(args)
        return notification
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The same layout file as Chat, which supplies the notifRecyclerView, refresh and noFav
        // ids used below.
        val view = inflater.inflate(R.layout.fragment_notification, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created once and captured by the refresh listener, so the first load and every pull use
        // this instance.
        val ai = ApiClient.client.create(ApiInterface::class.java)
        // This first load runs once when the view is created, and the refresh listener repeats the
        // same request. It needs an attached context; a reply that arrives after the view is gone
        // is dropped.
        ai.getNotifications(User.getToken(context!!)).enqueue(object : Callback<ir.gartadex.app.Model.Notification> {
            override fun onResponse(
                call: Call<ir.gartadex.app.Model.Notification>?,
                response: Response<ir.gartadex.app.Model.Notification>?
            ) {
                // A reply that arrives after the view is destroyed finds view null and is dropped
                // here.
                if (this@Notification.view == null) return
                // A null response, a null body or a success other than 1 all fall to the else
                // branch; only success == 1 reaches the !! on the next line.
                if (response?.body()?.success == 1) {
                    val notificationAdapter = ir.gartadex.app.Adapter.Notification(context, response!!.body()!!)
                    val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                    // With reverseLayout, positions run upward: for three rows, position 2 is
                    // drawn first at the top and position 0 last. Both flags are set before the
                    // manager is attached to the list.
                    layoutManager.reverseLayout = true
                    layoutManager.stackFromEnd = true
                    // The ?. calls skip a step if findViewById returns null; the refresh callback
                    // makes the same calls without ?.
                    this@Notification.view!!.findViewById<RecyclerView>(R.id.notifRecyclerView)
                        ?.setLayoutManager(layoutManager)
                    this@Notification.view!!.findViewById<RecyclerView>(R.id.notifRecyclerView)?.setAdapter(notificationAdapter)
                    notificationAdapter.notifyDataSetChanged()
                    this@Notification.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing =
                            false
                } else {
                    // The indicator is cleared on this branch too. The text shown comes from the
                    // server's message field, or is the connection error for a reply with no body.
                    this@Notification.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing =
                            false
                    val noFav = this@Notification.view!!.findViewById<TextView>(R.id.noFav)
                    // A reply whose success is not 1 but that carries a message shows that
                    // message. A null message, or the null body Retrofit gives for a non-2xx
                    // status, falls back to the fixed text.
                    noFav.text = response?.body()?.message ?: "خطا در برقراری ارتباط"
                }
            }

            // The Throwable is ignored and noFav keeps whatever text it already had.
            override fun onFailure(call: Call<ir.gartadex.app.Model.Notification>?, t: Throwable?) {
                if (this@Notification.view == null) return
                this@Notification.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            }
        })
        // Inside onViewCreated the fragment's view is the inflated one, so this !! holds.
        this@Notification.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            // context!! is evaluated on each pull and throws if the fragment is detached at that
            // moment.
            ai.getNotifications(User.getToken(context!!)).enqueue(object : Callback<ir.gartadex.app.Model.Notification> {
                override fun onResponse(
                    call: Call<ir.gartadex.app.Model.Notification>?,
                    response: Response<ir.gartadex.app.Model.Notification>?
                ) {
                    // Drops the reply if the view was destroyed after the pull started.
                    if (this@Notification.view == null) return
                    if (response?.body()?.success == 1) {
                        // Each successful pull builds a new adapter and layout manager instead of
                        // updating the old ones.
                        val notificationAdapter = ir.gartadex.app.Adapter.Notification(context, response!!.body()!!)
                        val layoutManager =
                            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                        // Set as on the first load: position 0 at the bottom, the list stacked
                        // from its end, so the newest row is shown at the top after a refresh.
                        layoutManager.reverseLayout = true
                        layoutManager.stackFromEnd = true
                        this@Notification.view!!.findViewById<RecyclerView>(R.id.notifRecyclerView)
                            .setLayoutManager(layoutManager)
                        this@Notification.view!!.findViewById<RecyclerView>(R.id.notifRecyclerView).setAdapter(notificationAdapter)
                        notificationAdapter.notifyDataSetChanged()
                        this@Notification.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing =
                                false
                    } else {
                        // The indicator is cleared before the text is set, matching the first-load
                        // branch.
                        this@Notification.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing =
                                false
                        val noFav = this@Notification.view!!.findViewById<TextView>(R.id.noFav)
                        noFav.text = response?.body()?.message ?: "خطا در برقراری ارتباط"
                    }
                }

                override fun onFailure(call: Call<ir.gartadex.app.Model.Notification>?, t: Throwable?) {
                    // As on the first load, a network failure leaves the list and text unchanged.
                    if (this@Notification.view == null) return
                    this@Notification.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                }
            })
        }
    }

    /**
     * Backing field read by manager.
     */
    private var _manager: FragmentManager? = null
}
