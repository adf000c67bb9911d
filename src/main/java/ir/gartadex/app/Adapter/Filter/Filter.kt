/*
 * Feeds an ExpandableListView in which each group title has exactly one child row, and that row
 * holds a whole filter control. The kind of child row comes from the childItem entry at the same
 * position. A list becomes a switch list through the Group adapter, and an entry whose text is "1"
 * becomes a pair of price fields. Anything else becomes a list of four fixed star labels shown
 * through Rate. Edits in the price fields go straight into the shared FilterProduct.price list, so
 * the typed range outlives these views.
 */
package ir.gartadex.app.Adapter.Filter

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.EditText
import android.widget.TextView

import ir.gartadex.app.Activity.FilterProduct
import ir.gartadex.app.Helper.Fonts
import ir.gartadex.app.Model.Group.Group.Results
import ir.gartadex.app.R

/**
 * groupItem and childItem are read at the same position, so childItem needs at least as many
 * entries as groupItem.
 */
class Filter(var groupItem: ArrayList<String>, var childItem: List<Any>, private val type: Type, var context: Context) : BaseExpandableListAdapter() {
    var activity: Activity? = null
    internal var idIterator = 0

    override fun getGroupCount(): Int {
        return this.groupItem.size
    }

    /**
     * There is one child per group, because that single row carries the entire control for its
     * filter.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 1
    }

    override fun getGroup(groupPosition: Int): Any {
        return groupItem.get(groupPosition)
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return (childItem[groupPosition] as ArrayList<Any>)[childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {

        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, viewGroup: ViewGroup): View {
        var convertView = convertView
        val group = getGroup(groupPosition) as String
        if (convertView == null) {
            val inf = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inf.inflate(R.layout.filter_group_item, null)
        }
        val parentTextView = convertView!!.findViewById<TextView>(R.id.groupTitle)
        parentTextView.setTypeface(null, Typeface.BOLD)
        parentTextView.typeface = Fonts.getFont(context)
        parentTextView.text = group
        return convertView
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, viewGroup: ViewGroup): View {
        var convertView = convertView
        val inf = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Only a fresh view is built and wired. A recycled convertView is returned untouched,
        // which relies on getChildType handing back a view of the same kind for this group.
        if (convertView == null) {

            // The runtime type of the child data picks the branch, and a list of group results
            // goes to the switch list.
            if (childItem[groupPosition] is List<*>) {
                convertView = inf.inflate(R.layout.filter_group_list, null)
                val groupList = convertView!!.findViewById<RecyclerView>(R.id.listGroup)
                val groupLayout = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                groupList.layoutManager = groupLayout
                groupList.setHasFixedSize(true)
                val adapter = Group(context, childItem[groupPosition] as List<Results>)
                groupList.adapter = adapter
                adapter.notifyDataSetChanged()
            } else if (childItem[groupPosition].toString() == "1") {
                // a child item of "1" marks the price range group
                convertView = inf.inflate(R.layout.filter_range_item, null)
                val from = convertView!!.findViewById<EditText>(R.id.rangeFrom)
                val to = convertView.findViewById<EditText>(R.id.rangeTo)
                val txt1 = convertView.findViewById<TextView>(R.id.rangeToLabel)
                val txt2 = convertView.findViewById<TextView>(R.id.rangeFromLabel)
                from.typeface = Fonts.getFont(context)
                to.typeface = Fonts.getFont(context)
                txt1.typeface = Fonts.getFont(context)
                txt2.typeface = Fonts.getFont(context)
                from.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, aft: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    // The "from" value always sits at index 0. The first edit creates the list,
                    // and later edits overwrite that slot. If "to" was typed first, the list is
                    // already ["", to], and this fills the empty slot.
                    override fun afterTextChanged(s: Editable) {
                        if (FilterProduct.price == null) {
                            FilterProduct.price = java.util.ArrayList()
                        }
                        if (FilterProduct.price!!.size == 0) {
                            FilterProduct.price?.add(s.toString())
                        } else {
                            FilterProduct.price!![0] = s.toString()
                        }
                    }
                })
                to.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, aft: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    // The "to" value lives at index 1, so index 0 is padded with an empty string
                    // while "from" is still untouched. For example, typing 500 here first gives
                    // ["", "500"], and typing 100 in "from" afterwards gives ["100", "500"]. If
                    // "from" was typed first, ["100"] grows to ["100", "500"].
                    override fun afterTextChanged(s: Editable) {
                        if (FilterProduct.price == null) {
                            FilterProduct.price = java.util.ArrayList()
                        }
                        if (FilterProduct.price!!.size == 0) {
                            FilterProduct.price?.add("")
                            FilterProduct.price?.add(s.toString())
                        } else if (FilterProduct.price!!.size == 1) {
                            FilterProduct.price?.add(s.toString())
                        } else {
                            FilterProduct.price!![1] = s.toString()
                        }
                    }
                })

            } else {
                convertView = inf.inflate(R.layout.filter_group_list, null)
                val groupList = convertView!!.findViewById<RecyclerView>(R.id.listGroup)
                val groupLayout = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                groupList.layoutManager = groupLayout
                groupList.setHasFixedSize(true)
                // Four fixed labels feed the Rate adapter in the order shown.
                val child = ArrayList<String>()
                child.add("کمتر از 2 ستاره")
                child.add("بین 2 ستاره تا 5 ستاره")
                child.add("3 ستاره")
                child.add("بیش از 3 ستاره")
                val adapter = Rate(context, child)
                groupList.adapter = adapter
                adapter.notifyDataSetChanged()
            }


        }
        return convertView


    }

    override fun getChildTypeCount(): Int {
        return 3
    }

    /**
     * The child kind follows the group position only: groups 0, 1 and 2 get types 0, 1 and 2, and
     * any later group shares type 0. Since recycled views are handed back by type, this mapping
     * has to match the data each position holds.
     */
    override fun getChildType(groupPosition: Int, childPosition: Int): Int {
        when (groupPosition) {
            0 -> return 0
            1 -> return 1
            2 -> return 2
        }
        return 0
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Declares three kinds of filter, but getChildView picks its layout from childItem, not from
     * this value.
     */
    enum class Type {
        GROUP,
        RANGE,
        RATE
    }

}
