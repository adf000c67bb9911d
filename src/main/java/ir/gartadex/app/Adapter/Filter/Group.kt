/*
 * Lists group results in a RecyclerView, one row per entry with its group name and a switch.
 * Turning a switch on or off adds or removes that entry's id, as text, in the shared
 * FilterProduct.groups list. Binding a row reads the same list back to set the switch. The choice
 * lives in that shared list rather than in the rows, so it survives scrolling and view reuse.
 */
package ir.gartadex.app.Adapter.Filter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.suke.widget.SwitchButton

import ir.gartadex.app.Activity.FilterProduct
import ir.gartadex.app.Model.Group.Group.Results
import ir.gartadex.app.R

class Group(var context: Context?, var group: List<Results>) : RecyclerView.Adapter<Group.GroupViewHolder>() {


    /**
     * Inflates against the parent without attaching, so the row gets the parent's layout params
     * while the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): GroupViewHolder {
        val v = LayoutInflater.from(parent?.getContext())
                .inflate(R.layout.filter_group_child, parent, false)

        return GroupViewHolder(v)
    }

    override fun onBindViewHolder(holder: GroupViewHolder?, position: Int) {
        val groupData = group[position]
        holder?.title?.text = groupData.groupName

        // A recycled switch first shows whether the item now shown is chosen; the old listener is
        // dropped before, so the item shown earlier keeps its choice.
        holder?.switch?.setOnCheckedChangeListener(null)
        holder?.switch?.isChecked = FilterProduct.groups?.contains(groupData.id.toString()) == true
        holder?.switch?.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                // Ids are stored as strings, and the contains check keeps each id in the list at
                // most once, even if the switch reports "on" repeatedly.
                if (isChecked) {
                    if (FilterProduct.groups == null) {
                        FilterProduct.groups = java.util.ArrayList()
                    }
                    if (!FilterProduct.groups!!.contains(groupData.id.toString())) {
                        FilterProduct.groups!!.add(groupData.id.toString())
                    }
                } else {
                    if (FilterProduct.groups!!.contains(groupData.id.toString())) {
                        FilterProduct.groups!!.remove(groupData.id.toString())
                    }

                }

            }

        }

        )


    }

    override fun getItemCount(): Int {
        return group.size
    }


    /**
     * Looks up the row's views once when the holder is created, so binding only has to set values.
     */
    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView
        var image: ImageView
        var switch: SwitchButton


        init {
            title = itemView.findViewById<TextView>(R.id.groupTitle)
            image = itemView.findViewById<ImageView>(R.id.categoryCover)
            switch = itemView.findViewById<SwitchButton>(R.id.rateSwitch)
        }

    }


}
