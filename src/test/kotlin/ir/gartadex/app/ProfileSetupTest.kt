/*
 * Drives a new user from the type picker through the profile form to the main screen, and checks
 * each step against the user record that `Api.user` reads back. Each write is first tried inside
 * `Api.broken`. The checks after that block show the record did not change, and then the same tap
 * is repeated. The second test builds a bare horizontal list with `CenterLockListener` attached,
 * scrolls it off-centre, and counts the children whose centre lands on the list's middle. `settle`
 * lets posted work and scroll animations finish before any assertion reads their effects.
 */
package ir.gartadex.app

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ir.gartadex.app.Activity.Main
import ir.gartadex.app.Activity.UserProfile
import ir.gartadex.app.Activity.UserType
import ir.gartadex.app.Helper.CenterLockListener
import ir.gartadex.app.Helper.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileSetupTest {
    /**
     * This is a getter, so every access asks Robolectric for the application instead of holding
     * one from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs every task posted to the main looper within the next three seconds of fake time; smooth
     * scrolls and delayed posts only take effect after this.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    @Test
    fun pickSellerTypeThenFillProfile() {
        val mobile = Api.newMobile()
        val type = start(UserType::class.java, signIn(mobile))
        val list = type.findViewById<RecyclerView>(R.id.userTypeRecyclerView)
        assertEquals(3, list.adapter!!.itemCount)
        // After the right-arrow tap has settled, position 1 must be the last visible item of the
        // three-item list.
        type.click(R.id.userTypeRightIcon)
        settle()
        assertEquals(1, (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
        // While this path fails, the test waits for the error text on the screen; the check after
        // the block expects the stored type to still be 0.
        Api.broken("user/type/update") {
            type.click(R.id.typeButton)
            waitUntil("the error") { type.shows("خطا در برقراری ارتباط") }
        }
        assertEquals(0, Api.user(mobile).type)
        type.click(R.id.typeButton)
        val profile = next(type, UserProfile::class.java)
        // On success the stored type becomes 6 and group_id becomes 8, and the `AddedUserType`
        // preference reads true; `next` is called first so the profile screen is already open.
        assertEquals(6, Api.user(mobile).type)
        assertEquals(8, Api.user(mobile).group_id)
        assertTrue(Helper.Read(Helper.Keys.AddedUserType, false, app))

        waitUntil("the mobile") { profile.text(R.id.userMobile) == mobile }
        // The progress view `inc` must be gone by the time the mobile number from the reply is
        // shown.
        assertEquals("the progress goes with the reply", View.GONE, profile.findViewById<View>(R.id.inc).visibility)
        profile.click(R.id.userAvatar)
        pickImage(profile)
        // Saving with an empty name only shows the required-name toast.
        profile.click(R.id.userButton)
        assertEquals("وارد کردن نام و نام خانوادگی الزامی است", ShadowToast.getTextOfLatestToast())
        profile.type(R.id.userName, "نگار")
        profile.type(R.id.userLastName, "Karimi")
        Api.broken("users/edit") {
            profile.click(R.id.userButton)
            waitUntil("the error") { ShadowToast.getTextOfLatestToast() == "خطا در برقراری ارتباط" }
        }
        // After the failed save the profile screen stays open and the latest dialog is no longer
        // showing.
        assertFalse(profile.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        profile.click(R.id.userButton)
        next(profile, Main::class.java)
        assertEquals("نگار", Api.user(mobile).first_name)
        // The picked image is stored as an avatar path ending in `.png`.
        assertTrue(Api.user(mobile).avatar.endsWith(".png"))
    }

    @Test
    fun centerLockSnapsTheNearestChildToTheMiddle() {
        // Ten 100-pixel children sit in a list 300 wide, so the middle is 150. After
        // `scrollBy(130)` the children span -130..-30, -30..70, 70..170 and 170..270. Their
        // centres are then 120 and 220, so none is centred until the listener snaps.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(TextView(activity).apply { layoutParams = ViewGroup.LayoutParams(100, 50) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 10
        }
        list.addOnScrollListener(CenterLockListener(0))
        activity.setContentView(list, ViewGroup.LayoutParams(300, 50))
        settle()
        list.scrollBy(130, 0)
        // `scrollBy` moves the list without changing its scroll state. This one-pixel smooth
        // scroll takes the list through settling and back to idle, and the listener reacts to that
        // change.
        list.smoothScrollBy(1, 0)
        settle()
        val middle = list.width / 2
        // Both sides use integer division, so the check needs an exact pixel match at the middle;
        // exactly one child may sit there.
        val centred = (0 until list.childCount).map { list.getChildAt(it) }.count { (it.left + it.right) / 2 == middle }
        assertEquals("one child sits on the middle", 1, centred)
    }
}
