/*
 * RecyclerView adapter that lists the entries of a market Comment model's result list, one
 * tab_comment_item row each. onCreateViewHolder inflates the row, and the holder looks up its four
 * views once. onBindViewHolder then fills user, date and text and hands the avatar to GlideApp.
 * The model's result must not be null whenever the RecyclerView asks for the count or binds a row,
 * because both force it with !! and would throw NullPointerException.
 */
package ir.gartadex.app.Adapter.Product

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.R

class Comment : RecyclerView.Adapter<Comment.CommentViewHolder> {
    var context: Context? = null
    /**
     * The name is fully qualified because this adapter's own name, Comment, hides the model class
     * of the same name.
     */
    lateinit var comment: ir.gartadex.app.Model.Market.Comment

    constructor(
        context: Context?,
        comment: ir.gartadex.app.Model.Market.Comment
    ) : super() {
        this.context = context
        this.comment = comment
    }

    override fun onBindViewHolder(holder: CommentViewHolder?, position: Int) {
        val item = comment.result!![position]
        holder?.user?.text = item.user
        holder?.date?.text = item.date
        holder?.comment?.text = item.comment
        GlideApp.with(context).load(item.avatar).into(holder?.avatar)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): CommentViewHolder {
        return CommentViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.tab_comment_item, parent, false)
        )
    }

    override fun getItemCount() = comment.result!!.size

    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var user: TextView
        var comment: TextView
        var date: TextView
        var avatar: ImageView

        init {
            user = itemView.findViewById(R.id.commentUser)
            comment = itemView.findViewById(R.id.commentText)
            date = itemView.findViewById(R.id.commentDate)
            avatar = itemView.findViewById(R.id.commentAvatar)
        }
    }
}
