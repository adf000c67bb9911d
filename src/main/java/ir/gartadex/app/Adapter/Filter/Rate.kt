/*
 * Shows each string of the list as a row with a title and a switch, and lets at most one row's
 * switch stay on so that this row sets the shared score filter. Turning a row on writes an
 * operator and value, chosen by the row's position, into the static FilterProduct.rate, and
 * creates that MarketScore first when it is null. Turning the remembered row off sets rate back to
 * null. The adapter keeps the last switched-on view in lastCheckedSwitch so that a later check can
 * turn it off.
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
import ir.gartadex.app.Helper.Fonts
import ir.gartadex.app.Model.MarketScore
import ir.gartadex.app.R

class Rate(var context: Context?, var group: List<String>) :
        RecyclerView.Adapter<Rate.RateViewHolder>() {
    /**
     * Switch of the row that is on now, or null when no row is on.
     */
    var lastCheckedSwitch: SwitchButton? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RateViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.filter_group_child, parent, false)

        return RateViewHolder(view)
    }

    override fun onBindViewHolder(holder: RateViewHolder?, position: Int) {
        val title = group[position]
        holder?.title?.text = title
        holder?.title?.typeface = Fonts.getFont(context!!)
        holder?.switch?.setOnCheckedChangeListener { button, isChecked ->
            var checkedSwitch: SwitchButton = button.findViewById(R.id.rateSwitch)

            if (lastCheckedSwitch != null && isChecked) {
                if (lastCheckedSwitch != checkedSwitch) {
                    // Only a different row is turned off, so checking the same switch again leaves
                    // it on. If this call fires that switch's own listener, its else branch clears
                    // lastCheckedSwitch and FilterProduct.rate before this row stores itself
                    // below.
                    lastCheckedSwitch?.isChecked = false
                }
            }
            //store the clicked switch
            if (isChecked) {
                lastCheckedSwitch = checkedSwitch
                if (FilterProduct.rate == null)
                    FilterProduct.rate = MarketScore("", "")
                // each row stands for one score condition
                when (position) {
                    0 -> {
                        FilterProduct.rate?.operator = "<"
                        FilterProduct.rate?.value = "2"
                    }
                    1 -> {
                        FilterProduct.rate?.operator = "B"
                        FilterProduct.rate?.value = "2,5"
                    }
                    2 -> {
                        FilterProduct.rate?.operator = "="
                        FilterProduct.rate?.value = "3"
                    }
                    3 -> {
                        FilterProduct.rate?.operator = ">"
                        FilterProduct.rate?.value = "3"
                    }
                }

            } else if (lastCheckedSwitch == checkedSwitch) {
                // The chosen row turned off: no score condition is left.
                lastCheckedSwitch = null
                FilterProduct.rate = null
            }
        }

    }

    override fun getItemCount(): Int {
        return group.size
    }


    inner class RateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView
        var image: ImageView
        var switch: SwitchButton

        init {
            title = itemView.findViewById(R.id.groupTitle)
            image = itemView.findViewById(R.id.categoryCover)
            switch = itemView.findViewById(R.id.rateSwitch)

        }
    }

}
