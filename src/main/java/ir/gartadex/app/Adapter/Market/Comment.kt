/*
 * Binds each entry of the comment model's result list to a row inflated from tab_comment_item,
 * filling the user, date and text and loading the avatar through GlideApp. The view holder looks
 * up its four views once when it is created, so binding only assigns values. Both the item count
 * and binding read result with !!, so result must be non-null before the adapter is attached.
 */
package ir.gartadex.app.Adapter.Market

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.R

class Comment(var context: Context?, var comment: ir.gartadex.app.Model.Market.Comment) :
    RecyclerView.Adapter<Comment.CommentViewHolder>() {


    override fun onBindViewHolder(holder: CommentViewHolder?, position: Int) {
        // The position indexes result directly and stays in range because getItemCount reports the
        // size of the same list.
        val com = comment.result!![position]
        holder?.user?.text = com.user
        holder?.date?.text = com.date
        holder?.comment?.text = com.comment
        GlideApp.with(context).load(com.avatar).into(holder?.avatar)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CommentViewHolder {
        val view: View =
            LayoutInflater.from(parent?.context).inflate(R.layout.tab_comment_item, parent, false)
        return CommentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return comment.result!!.size
    }

    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var user: TextView = itemView.findViewById(R.id.commentUser)
        var comment: TextView = itemView.findViewById(R.id.commentText)
        var date: TextView = itemView.findViewById(R.id.commentDate)
        var avatar: ImageView = itemView.findViewById(R.id.commentAvatar)
    }

}
