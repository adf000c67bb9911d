/*
 * Covers the seller's side against the fake server store. This includes creating and then editing
 * their market on `AddMarket`. It includes adding, editing and deleting a product through
 * `AddProduct` and the product tab of `MarketProfile`. It also checks how `AddProduct` behaves
 * when group loading, create and update all fail. Each write is first tried inside `Api.broken`
 * and checked to leave the store unchanged, then repeated and checked against the store's records.
 * `sellerWith` gives the product tests a signed-in seller who already owns a market.
 */
package ir.gartadex.app

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import ir.gartadex.app.Activity.AddMarket
import ir.gartadex.app.Activity.AddProduct
import ir.gartadex.app.Activity.MarketProfile
import ir.gartadex.server.Market
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SellerTest {
    /**
     * A getter, so each access reads `Api.server.store` afresh.
     */
    private val store get() = Api.server.store

    /** A seller with a market of their own, signed in. */
    private fun sellerWith(title: String): Market {
        // Type 6 and group 8 are what the type-picker test sees stored once a type is picked.
        val me = Api.existing(type = 6, group = 8)
        // The new id is one above the highest existing id, so it cannot clash with seeded markets.
        // `maxOf` throws on an empty list, so the store must already hold a market.
        val market = Market(id = store.markets.maxOf { it.id } + 1, owner_id = me.id, title = title)
        store.markets.add(market)
        signIn(me.mobile)
        return market
    }

    @Test
    fun addMarketCreatesThenUpdates() {
        val me = Api.existing(type = 6, group = 8)
        signIn(me.mobile)
        val add = start(AddMarket::class.java)
        // A null dialog compares unequal to false. The wait therefore ends only once a dialog has
        // been shown and then closed, after the lookup of the user's market.
        waitUntil("my market to be asked for") { ShadowDialog.getLatestDialog()?.isShowing == false }
        add.click(R.id.marketButton)
        // Saving with no title sets an error on the field instead of sending anything.
        assertEquals("لطفا عنوان فروشگاه را وارد نمایید", add.findViewById<android.widget.EditText>(R.id.marketTitle).error)
        add.type(R.id.marketTitle, "Book Corner")
        add.type(R.id.marketPhone1, "0211234")
        add.findViewById<Spinner>(R.id.spinnerGroup).setSelection(2)
        add.click(R.id.marketLogo)
        pickImage(add)
        add.click(R.id.marketCover)
        pickImage(add)
        // The permission callback is called with empty arrays; the flow that follows must carry on
        // regardless.
        add.onRequestPermissionsResult(1, arrayOf(), intArrayOf())
        Api.broken("users/market/save") {
            add.click(R.id.marketButton)
            waitUntil("the error") { ShadowToast.getTextOfLatestToast() == "خطا در برقراری ارتباط" }
        }
        assertFalse(add.isFinishing)
        add.click(R.id.marketButton)
        waitUntil("the market") { add.isFinishing }
        assertEquals("فروشگاه با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast())
        // `single` also checks that exactly one market now belongs to this owner. Spinner position
        // 2 is saved as type 2, and both picked images are saved as non-empty logo and banner
        // paths.
        val market = Api.server.store.markets.single { it.owner_id == me.id }
        assertEquals(listOf("Book Corner", "0211234", "2"), listOf(market.title, market.phone1, market.type.toString()))
        assertTrue(market.logo.isNotEmpty() && market.banner.isNotEmpty())

        // Reopening `AddMarket` for the same owner loads the saved market. The title and spinner
        // are restored, and the save below must update the market, not add a second one.
        val edit = start(AddMarket::class.java)
        waitUntil("my market") { edit.text(R.id.marketTitle) == "Book Corner" }
        assertEquals(2, edit.findViewById<Spinner>(R.id.spinnerGroup).selectedItemPosition)
        edit.type(R.id.marketTitle, "Book Corner 2")
        Api.broken("markets/edit/") {
            edit.click(R.id.marketButton)
            waitUntil("the error") { ShadowToast.getTextOfLatestToast() == "خطا در برقراری ارتباط" }
        }
        // After the failed edit, the stored title is unchanged.
        assertEquals("Book Corner", market.title)
        edit.click(R.id.marketButton)
        waitUntil("the update") { market.title == "Book Corner 2" }
        assertEquals(1, Api.server.store.markets.count { it.owner_id == me.id })
    }

    @Test
    fun ownerAddsEditsAndDeletesProducts() {
        val market = sellerWith("Tools")

        val add = start(AddProduct::class.java)
        val groups = add.findViewById<Spinner>(R.id.spinnerGroup)
        // The spinner is ready only once it lists every group in the store; position 1 is saved
        // below as group_id 2.
        waitUntil("the groups") { groups.adapter?.count == store.groups.size }
        groups.setSelection(1)
        add.type(R.id.productTitle, "Hammer")
        // The general, wholesaler and retailer prices are joined, in that order, into `sale_price`
        // "300000,250000,280000".
        add.type(R.id.productGeneral, "300000")
        add.type(R.id.productWholeSaler, "250000")
        add.type(R.id.productRetailer, "280000")
        add.type(R.id.productDiscount, "10")
        add.click(R.id.marketCover)
        pickImage(add)
        // Once a cover is picked, the `addProductCover` placeholder is hidden.
        assertEquals(View.GONE, add.findViewById<View>(R.id.addProductCover).visibility)
        val strip = add.findViewById<RecyclerView>(R.id.pictureRecyclerView)
        strip.row(0).performClick()
        pickImage(add)
        // Tapping the first strip row adds another picture. The saved product then has a main
        // picture and one entry in `pictures`.
        assertEquals(2, strip.adapter!!.itemCount)
        add.click(R.id.marketButton)
        waitUntil("the product") { add.isFinishing }
        val product = store.products.single { it.market_id == market.id }
        assertEquals(listOf("Hammer", "300000,250000,280000", "2"), listOf(product.title, product.sale_price, product.group_id.toString()))
        assertTrue(product.picture.isNotEmpty())
        assertEquals(1, product.pictures.size)

        // The offer flag is set on the server record directly, so the later check shows that
        // editing keeps it.
        product.is_offer = 1
        val edit = start(AddProduct::class.java, Intent().putExtra("id", product.id))
        waitUntil("the product") { edit.text(R.id.productTitle) == "Hammer" }
        // The wholesale field is filled from the second part of the stored `sale_price`.
        assertEquals("250000", edit.text(R.id.productWholeSaler))
        edit.type(R.id.productTitle, "Big hammer")
        edit.click(R.id.marketButton)
        waitUntil("the update") { ShadowToast.getTextOfLatestToast() == "محصول ویرایش شد" }
        assertEquals("Big hammer", product.title)
        assertEquals("the offer stays", 1, product.is_offer)
        assertEquals(2, product.group_id)

        val profile = start(MarketProfile::class.java, Intent().putExtra("id", market.id))
        val page = profile.page(ir.gartadex.app.Fragment.MarketProfile.Product::class.java)
        val list = page.findViewById<RecyclerView>(R.id.productRecyclerView)
        // For the owner, the product tab shows the add button; the wait covers both the list and
        // the button.
        waitUntil("my products") { list.adapter?.itemCount == 1 && page.findViewById<View>(R.id.addProductFab).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.addProductFab).performClick()
        assertEquals(AddProduct::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        val overflow = list.row(0).findViewById<View>(R.id.overflow)
        assertEquals(View.VISIBLE, overflow.visibility)
        overflow.performClick()
        clickPopupItem(0)
        // Overflow item 0 opens the editor with this product's id.
        assertEquals(product.id, shadowOf(profile).nextStartedActivity.getIntExtra("id", 0))
        overflow.performClick()
        clickPopupItem(1)
        val shown = list.adapter
        Api.broken("products/delete/") {
            (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
            waitUntil("the error") { ShadowToast.getTextOfLatestToast() == "خطا در برقراری ارتباط" }
        }
        assertTrue(store.products.any { it.id == product.id })
        // After the failed delete the product is still stored, and the tab reloads its list into a
        // new adapter that still holds one row.
        waitUntil("the list again") { list.adapter !== shown && list.adapter!!.itemCount == 1 }
        list.row(0).findViewById<View>(R.id.overflow).performClick()
        clickPopupItem(1)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        waitUntil("the delete") { ShadowToast.getTextOfLatestToast() == "محصول حذف شد" }
        assertTrue(store.products.none { it.id == product.id })
    }

    @Test
    fun addProductWithoutGroupsReportsServerErrors() {
        val market = sellerWith("Paints")
        // A product is seeded directly with group 3, so the test can check that a failed update
        // leaves it alone.
        val product = ir.gartadex.server.Product(id = store.products.maxOf { it.id } + 1, market_id = market.id, group_id = 3,
                title = "Brush", sale_price = "5000,4000,4500")
        store.products.add(product)
        // All three paths fail together. The groups never load, the create is attempted without
        // them, and the update also fails.
        Api.broken("groups/info", "products/create", "products/update/") {
            val add = start(AddProduct::class.java)
            add.type(R.id.productTitle, "Roller")
            add.click(R.id.marketButton)
            waitUntil("the error") { ShadowToast.getTextOfLatestToast() == "خطا در برقراری ارتباط" }
            assertFalse(add.isFinishing)

            val edit = start(AddProduct::class.java, Intent().putExtra("id", product.id))
            waitUntil("the product") { edit.text(R.id.productTitle) == "Brush" }
            // The toast is cleared so the wait below sees a fresh error, not the one left by the
            // create attempt.
            ShadowToast.reset()
            edit.click(R.id.marketButton)
            waitUntil("the error") { ShadowToast.getTextOfLatestToast() == "خطا در برقراری ارتباط" }
        }
        assertEquals(listOf("Brush", 3), listOf(product.title, product.group_id))
        assertTrue(store.products.none { it.title == "Roller" })
    }
}
