/*
 * Exercises the market search screen and the product search screen against the fake server. Typing
 * a term and sending the IME search action fills the result list. A long press on a market leads
 * to unfollowing it. The product filter dialog writes its choices into `FilterProduct.groups`,
 * `price` and `rate` before the check button applies them. Those fields are static and outlive any
 * one screen, so the tests set or clear them first. One test checks that opening the dialog
 * empties them. Switch changes are asserted only after the main looper has run, because the
 * listener hears of them only then.
 */
package ir.gartadex.app

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.FrameLayout
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.suke.widget.SwitchButton
import ir.gartadex.app.Activity.FilterMarket
import ir.gartadex.app.Activity.FilterProduct
import ir.gartadex.app.Adapter.Filter.Filter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * Reads each row's `marketTitle`, falling back to `productTitle`, so the same helper serves
     * both market lists and product lists.
     */
    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map { row(it) }
            .map { (it.findViewById<android.widget.TextView>(R.id.marketTitle) ?: it.findViewById(R.id.productTitle)).text.toString() }

    /** The switch tells its listener once its animation has run. */
    private fun SwitchButton.check() {
        isChecked = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun searchMarketsAndRemoveAFollow() {
        val me = Api.existing()
        signIn(me.mobile)
        // Market 2 is made followed by this user before the search, so the unfollow has something
        // to remove.
        val market = Api.server.store.markets.first { it.id == 2 }
        market.followers.add(me.id)
        val search = start(FilterMarket::class.java)
        search.type(R.id.txtTitle, "بازار")
        // The search is sent through the editor action, and the test then waits for an adapter to
        // appear on the list.
        search.findViewById<EditText>(R.id.txtTitle).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = search.findViewById<RecyclerView>(R.id.productRecyclerView)
        waitUntil("the markets") { list.adapter != null }
        assertEquals(listOf("بازار سبز"), list.titles())
        // Popup item 0 followed by the positive button asks to unfollow. While that path fails,
        // the user must stay among the followers.
        Api.broken("markets/favorite/") {
            list.row(0).performLongClick()
            clickPopupItem(0)
            (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
            settleReplies()
        }
        assertTrue(me.id in market.followers)
        list.row(0).performLongClick()
        clickPopupItem(0)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        waitUntil("the unfollow") { me.id !in market.followers }
    }

    @Test
    fun searchProductsByNameThenByFilters() {
        signIn(Api.existing().mobile)
        // These static choices may be left over from another test, so they are cleared before the
        // screen starts.
        FilterProduct.price = null
        FilterProduct.groups = null
        val search = start(FilterProduct::class.java)
        val list = search.findViewById<RecyclerView>(R.id.productRecyclerView)
        search.type(R.id.txtTitle, "روسری")
        search.findViewById<EditText>(R.id.txtTitle).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("the products") { list.adapter != null }
        assertEquals(listOf("روسری ابریشمی"), list.titles())

        search.type(R.id.txtTitle, "")
        search.click(R.id.imgFilter)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val sections = dialog.customView!!.findViewById<ExpandableListView>(R.id.filterList)
        waitUntil("the groups") { sections.expandableListAdapter != null }
        val filter = sections.expandableListAdapter as Filter
        val parent = FrameLayout(search)
        // `getChildView` is called directly with a throwaway parent to reach each section's
        // content. Section 0 holds the groups, section 1 the price range, and section 2 the rates.
        val groups = filter.getChildView(0, 0, true, null, parent).findViewById<RecyclerView>(R.id.listGroup)
        groups.row(1).findViewById<SwitchButton>(R.id.rateSwitch).check()
        // Checking the switch in row 1 records group id "2".
        assertEquals(arrayListOf("2"), FilterProduct.groups)
        val recycled = groups.findViewHolderForAdapterPosition(1)!!
        @Suppress("UNCHECKED_CAST")
        (groups.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(recycled, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse("a recycled switch shows its own group", recycled.itemView.findViewById<SwitchButton>(R.id.rateSwitch).isChecked)
        assertEquals(arrayListOf("2"), FilterProduct.groups)
        val range = filter.getChildView(1, 0, true, null, parent)
        range.findViewById<EditText>(R.id.rangeFrom).setText("100000")
        range.findViewById<EditText>(R.id.rangeTo).setText("2000000")
        // `price` holds the from and to texts as strings in that order, and it is updated as each
        // field's text is set.
        assertEquals(arrayListOf("100000", "2000000"), FilterProduct.price)
        val rates = filter.getChildView(2, 0, true, null, parent).findViewById<RecyclerView>(R.id.listGroup)
        rates.row(3).findViewById<SwitchButton>(R.id.rateSwitch).check()
        // Row 3 of the rates maps to operator ">" with value "3".
        assertEquals(">" to "3", FilterProduct.rate!!.operator to FilterProduct.rate!!.value)
        dialog.customView!!.findViewById<View>(R.id.filterCheck).performClick()
        // The dialog closes only after the filtered list arrives, which then holds just the
        // product that matches every chosen filter.
        waitUntil("the filtered products") { !dialog.isShowing }
        assertEquals(listOf("اتو بخار"), list.titles())
    }

    @Test
    fun filterChoicesStartEmptyAndRateKeepsOneSwitch() {
        signIn(Api.existing().mobile)
        val search = start(FilterProduct::class.java)
        // This value is set before the dialog opens, and the check below expects opening the
        // dialog to empty it along with `price` and to null out `rate`.
        FilterProduct.groups = arrayListOf("1")
        search.click(R.id.imgFilter)
        assertTrue(FilterProduct.groups!!.isEmpty() && FilterProduct.price!!.isEmpty())
        assertNull(FilterProduct.rate)
        val sections = (ShadowDialog.getLatestDialog() as MaterialDialog).customView!!.findViewById<ExpandableListView>(R.id.filterList)
        waitUntil("the groups") { sections.expandableListAdapter != null }
        val filter = sections.expandableListAdapter as Filter
        val parent = FrameLayout(search)
        val range = filter.getChildView(1, 0, true, null, parent)
        range.findViewById<EditText>(R.id.rangeTo).setText("5000")
        // Only the upper bound is set, so slot 0 of `price` stays an empty string.
        assertEquals(arrayListOf("", "5000"), FilterProduct.price)
        val rates = filter.getChildView(2, 0, true, null, parent).findViewById<RecyclerView>(R.id.listGroup)
        val switches = (0..3).map { rates.row(it).findViewById<SwitchButton>(R.id.rateSwitch) }
        switches[0].check()
        switches[1].check()
        // Checking switch 1 turns switch 0 off, so at most one rate switch is on; row 1 maps to
        // operator "B" with value "2,5".
        assertEquals(listOf(false, true, false, false), switches.map { it.isChecked })
        assertEquals("B" to "2,5", FilterProduct.rate!!.operator to FilterProduct.rate!!.value)
        switches[1].isChecked = false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Turning off the only checked switch sets `rate` back to null.
        assertNull("no switch, no score condition", FilterProduct.rate)
    }
}
