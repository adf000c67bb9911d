/*
 * Shows a list of plain strings, one per row, each set as the text of userTypeText in
 * user_type_item. The adapter keeps no other state.
 */
package ir.gartadex.app.Adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ir.gartadex.app.R

class UserType(var userTypes: List<String>) : RecyclerView.Adapter<UserType.UserTypeViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): UserTypeViewHolder {
        var view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.user_type_item, parent, false)
        return UserTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserTypeViewHolder?, position: Int) {
        // An empty list gives zero rows, so binding is never called.
        var type = userTypes[position]
        holder?.userTypeText?.text = type
    }

    override fun getItemCount(): Int {
        return userTypes.size
    }

    inner class UserTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userTypeText: TextView = itemView.findViewById(R.id.userTypeText)
    }
}
