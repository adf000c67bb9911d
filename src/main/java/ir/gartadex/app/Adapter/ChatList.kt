/*
 * A ListView BaseAdapter over a fixed list of messages. getView inflates a right-side layout when
 * the sender is "me" and a left-side one otherwise, then fills in the sender name and message
 * text. Item ids are simply positions.
 */
package ir.gartadex.app.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import ir.gartadex.app.Model.Message
import ir.gartadex.app.R

class ChatList : BaseAdapter {

    private val messagesItems: List<Message.Results>

    private val context: Context

    constructor(
        context: Context,
        messagesItems: List<Message.Results>
    ) {
        this.context = context
        this.messagesItems = messagesItems
    }

    override fun getCount(): Int {
        return messagesItems.size
    }

    override fun getItem(position: Int): Any {
        return messagesItems.get(position)
    }

    /**
     * The id is the position, so an id follows the index rather than the message when the list
     * changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * convertView is not reused and a new view is inflated on every call. Because of this, a row
     * built for one side's layout is never shown with the other side's message.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val results = messagesItems.get(position)
        val mInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        var view : View
        // Only the exact string "me" selects the right layout; every other sender value gets the
        // left one.
        if (messagesItems.get(position).sender == "me"){
             view = mInflater.inflate(R.layout.list_item_message_right, null)
        }else{
            view = mInflater.inflate(R.layout.list_item_message_left, null)

        }
        val lblMsgFrom = view.findViewById<TextView>(R.id.lblMsgFrom)
        val txtMsg = view.findViewById<TextView>(R.id.txtMsg)
        txtMsg.text = results.message
        lblMsgFrom.setText(results.fromName)

        return view
    }
}
