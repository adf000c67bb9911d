/*
 * Binds each chats.results entry into an inflated chat_item row, showing the user as the title and
 * the date as the description, and loading or clearing the avatar. The same chats object serves
 * both getItemCount and onBindViewHolder, so the row count and the bound data always come from one
 * results list.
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

import com.makeramen.roundedimageview.RoundedImageView

import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.R

/**
 * Lists the chats in chats.results. Each row opens the chat screen with that entry's id
 * passed as "cid".
 */
class Chat(
    var context: Context?,
    var chats: ir.gartadex.app.Model.Chat
) : RecyclerView.Adapter<Chat.ChatViewHolder>() {

    override fun onBindViewHolder(holder: ChatViewHolder?, position: Int) {
        val chat = chats.results[position]
        holder?.title?.text = chat.user
        holder?.desc?.text = chat.date
        // Rows with an empty avatar string skip the Glide load and clear what a recycled row
        // showed.
        if (chat.avatar.length != 0) GlideApp.with(context).load(chat.avatar)
            .into(holder?.avatar!!)
        else GlideApp.with(context).clear(holder?.avatar!!)


        holder?.container?.setOnClickListener {
            // The listener captures the chat from this bind, so a recycled row gets a new listener
            // for its new entry. FLAG_ACTIVITY_NEW_TASK lets the start work when the context is
            // not an Activity.
            context!!.startActivity(Intent(context, ir.gartadex.app.Activity.Chat::class.java)
                .putExtra("cid", chat.id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ChatViewHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.chat_item, parent, false)
        return ChatViewHolder(view)
    }

    override fun getItemCount(): Int {
        return chats.results.size
    }

    /**
     * Holds one row's views, looked up once when chat_item is inflated. The notif-named ids serve
     * as the chat row's title, description and tap area.
     */
    inner class ChatViewHolder(
        itemView: View
    ) :
        RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.notifTitle)
        var desc: TextView = itemView.findViewById(R.id.notifDesc)
        var avatar: RoundedImageView = itemView.findViewById(R.id.avatar)
        var container: RelativeLayout = itemView.findViewById(R.id.notifContainer)
    }


}
