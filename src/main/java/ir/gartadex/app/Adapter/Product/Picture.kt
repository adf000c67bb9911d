/*
 * RecyclerView adapter that shows product pictures in product_picture_item rows, loading each
 * entry with GlideApp. Unlike the add-picture adapter, a tap passes the tapped entry itself to the
 * listener's changeImage, so the caller learns which picture was chosen.
 */
package ir.gartadex.app.Adapter.Product

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import ir.gartadex.app.Activity.ProductInterface
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.R

class Picture : RecyclerView.Adapter<Picture.PictureViewHolder> {
    var context: Context? = null
    lateinit var picture: List<Any>
    var listener: ProductInterface? = null


    constructor(
        context: Context?,
        picture: List<Any>,
        listener: ProductInterface?
    ) : super() {
        this.context = context
        this.picture = picture
        this.listener = listener
    }

    override fun onBindViewHolder(holder: PictureViewHolder?, position: Int) {
        val pic = picture[position]

        GlideApp.with(context).load(pic).into(holder?.picture)
        if (listener != null) {
            holder?.picture?.setOnClickListener {
                // apply returns the listener itself, so the elvis throw fires only when the
                // listener became null between binding and the tap.
                listener?.apply {
                    // Entries must be Strings for tapping to work: the cast throws
                    // ClassCastException for any other type, even though Glide can display it.
                    changeImage(pic as String)
                }?: throw NullPointerException()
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
