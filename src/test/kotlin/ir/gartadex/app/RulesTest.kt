/*
 * Covers three areas. The first is `Helper.Write`/`Read` over the preferences file named by
 * `Helper.Prefix`. The second is `User`'s session helpers, which read and write those same
 * preferences. The third is how `NetworkStateReceiver` fans out to its listeners. Robolectric
 * gives each test empty preferences, which is why the session test can start by expecting a
 * logged-out user and an empty token.
 */
package ir.gartadex.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import ir.gartadex.app.Broadcast.NetworkStateReceiver
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Helper.Helper.Keys
import ir.gartadex.app.Model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun preferencesKeepEachKindUnderThePrefix() {
        // These writes cover a String, a Boolean, an Int, a null Int, and a plain string key that
        // is not one of `Keys`.
        Helper.Write(Keys.FirstName, "Ali", app)
        Helper.Write(Keys.IsLoggedKey, true, app)
        Helper.Write(Keys.MarketID, 12, app)
        Helper.Write(Keys.Group, null as Int?, app)
        Helper.Write("note", "x", app)
        val prefs = app.getSharedPreferences(Helper.Prefix, Context.MODE_PRIVATE)
        // Keys are stored as `Prefix` plus the key's name, inside a file that is itself named
        // `Prefix`.
        assertEquals("Ali", prefs.getString(Helper.Prefix + "FirstName", null))
        assertEquals("Ali", Helper.Read(Keys.FirstName, "", app))
        assertTrue(Helper.Read(Keys.IsLoggedKey, false, app))
        assertEquals(12, Helper.Read(Keys.MarketID, 0, app))
        // A null Int must be written as a stored value, because reading it returns 0 rather than
        // the default 5.
        assertEquals("a null Int is kept as 0", 0, Helper.Read(Keys.Group, 5, app))
        assertEquals("x", Helper.Read("note", "", app))
        assertEquals("absent keys give the default", "d", Helper.Read(Keys.LastName, "d", app))
    }

    @Test
    fun sessionTokenNameAndLogOut() {
        assertFalse(User.isLoggedIn(app))
        // With no token stored, the header is still the "Bearer " prefix, trailing space included.
        assertEquals("Bearer ", User.getToken(app))
        User.saveSession(app, User(1, "hi", "abc", 8, 3, "Ali", "Reza", "09120000009", "a.png", 6, 4, "Shop", 1))
        assertTrue(User.isLoggedIn(app))
        assertEquals("Bearer abc", User.getToken(app))
        assertEquals("Ali Reza", User.getUserName(app))
        assertEquals(8, User.getGroup(app))
        assertEquals(4, User.getMarketId(app))
        assertEquals("Shop", User.getMarketName(app))
        // `saveSession` leaves `Keys.Type` unset, so reading it returns the default -1.
        assertEquals(-1, Helper.Read(Keys.Type, -1, app))
        User.logOut(app)
        assertFalse(User.isLoggedIn(app))
        // After `logOut` the name is first and last joined by a space with both parts empty, which
        // leaves " ".
        assertEquals(" ", User.getUserName(app))
        assertEquals(0, User.getMarketId(app))
    }

    @Test
    fun networkReceiverTellsEveryListener() {
        val heard = ArrayList<String>()
        val receiver = NetworkStateReceiver()
        // Two listeners are registered; the expected list shows that every listener hears each
        // change, in the order they were added.
        repeat(2) { n ->
            receiver.addListener(object : NetworkStateReceiver.NetworkStateReceiverListener {
                override fun networkAvailable() { heard.add("up$n") }
                override fun networkUnavailable() { heard.add("down$n") }
            })
        }
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // A connected mobile network must produce `networkAvailable`, and the later null active
        // network must produce `networkUnavailable`.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        receiver.onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        connectivity.setActiveNetworkInfo(null)
        receiver.onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertEquals(listOf("up0", "up1", "down0", "down1"), heard)
    }
}
