/*
 * RecyclerView adapter that shows a list of image sources, loading each one into the ImageView of
 * a product_picture_item row through GlideApp. The constructor sets the list and the listener, and
 * the adapter never changes them. When a listener is given, tapping any picture calls its
 * addImage() without saying which item was tapped.
 */
package ir.gartadex.app.Adapter.Product

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import ir.gartadex.app.Activity.AddProductInterface
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.R

class AddPicture : RecyclerView.Adapter<AddPicture.PictureViewHolder> {
    var context: Context? = null
    lateinit var picture: List<Any>
    var listener: AddProductInterface? = null


    constructor(
        context: Context?,
        picture: List<Any>,
        listener: AddProductInterface?
    ) : super() {
        this.context = context
        this.picture = picture
        this.listener = listener
    }

    override fun onBindViewHolder(holder: PictureViewHolder?, position: Int) {
        val pic = picture[position]

        // Items are typed Any so each entry goes straight to Glide's load, which accepts several
        // source types such as URL strings or URIs.
        GlideApp.with(context).load(pic).into(holder?.picture)
        if (listener != null) {
            holder?.picture?.setOnClickListener {
                // The listener is checked again at click time because it is a public var; if it
                // was set to null after binding, the tap throws NullPointerException.
                if (listener != null) listener!!.addImage() else throw NullPointerException()
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PictureViewHolder {
        return PictureViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.product_picture_item, parent, false)
        )
    }

    override fun getItemCount() = picture.size

    inner class PictureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var picture: ImageView

        init {
            picture = itemView.findViewById(R.id.picture)
        }
    }
}
