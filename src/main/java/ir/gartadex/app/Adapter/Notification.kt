/*
 * Lists notifications with each one's title and date, and a tap opens NotificationDetail with that
 * notification's title and description as extras. Every method reads the notification.result list:
 * getItemCount reports its size, and binding picks the entry at the given position.
 */
package ir.gartadex.app.Adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import ir.gartadex.app.Activity.NotificationDetail
import ir.gartadex.app.R

class Notification(var context: Context?, var notification: ir.gartadex.app.Model.Notification) :
    RecyclerView.Adapter<Notification.NotificationViewHolder>() {
    override fun onBindViewHolder(holder: NotificationViewHolder?, position: Int) {
        // The position is always below notification.result.size, the count returned by
        // getItemCount.
        val notif = notification.result[position]
        holder?.title?.text = notif.title
        // The desc view shows the date, and the description is only passed on to the detail
        // screen.
        holder?.desc?.text = notif.date
        holder?.container?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Here the context is force-unwrapped, so a tap throws if the context is null.
                // NEW_TASK allows a non-Activity context.
                context!!.startActivity(
                    Intent(context, NotificationDetail::class.java).putExtra("title", notif.title)
                        .putExtra("desc", notif.description).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )

            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): NotificationViewHolder {
        var view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.notification_item, parent, false)
        return NotificationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return notification.result.size
    }

    /**
     * The holder caches the title, date and container views found in notification_item.
     */
    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.notifTitle)
        var desc: TextView = itemView.findViewById(R.id.notifDesc)
        var container: RelativeLayout = itemView.findViewById(R.id.notifContainer)
    }
}
