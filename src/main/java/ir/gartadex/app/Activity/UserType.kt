/*
 * Lets the user pick an account type from a horizontal carousel of three labels and sends the
 * matching type code to the server. The arrow icons scroll the carousel, and the last visible list
 * position is read to work out which type is selected. On submit, positions 0, 1 and 2 map to
 * codes 5, 6 and 7. A progress dialog shows while the request runs with the stored token. On
 * success a flag is saved, the profile screen opens and this activity finishes; any other outcome
 * shows a snackbar.
 */
package ir.gartadex.app.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager

import ir.gartadex.app.Adapter.UserType as UserTypeAdapter
import ir.gartadex.app.Helper.CenterLockListener
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import kotlinx.android.synthetic.main.activity_user_type.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class UserType : AppCompatActivity() {

    /**
     * Type code sent on submit; 5 is the code for position 0, so it matches the first label shown.
     */
    var userType = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_type)

        var userTypes = ArrayList<String>()
        userTypes.add("کاربر عادی")
        userTypes.add("فروشنده(خرده فروش)")
        userTypes.add("فروشنده(عمده فروش)")

        // The recycler scrolls sideways and shows the labels in the order they were added, so list
        // positions 0 to 2 line up with codes 5 to 7.
        val userTypeLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        userTypeRecyclerView.layoutManager = userTypeLayoutManager
        userTypeRecyclerView.itemAnimator = DefaultItemAnimator()
        userTypeRecyclerView.adapter = UserTypeAdapter(userTypes)
        userTypeRecyclerView.adapter.notifyDataSetChanged()
        userTypeRecyclerView.addOnScrollListener(CenterLockListener(loginTextLayout.right))

        userTypeRightIcon.setOnClickListener{
            var indexAtRight = (userTypeRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            userType = indexAtRight

            // Wraps forward: with three labels, position 2 scrolls back to 0, while position 1
            // advances to 2.
            if (indexAtRight == userTypes.size-1){
                userTypeRecyclerView.smoothScrollToPosition(0)
            }else{
                userTypeRecyclerView.smoothScrollToPosition(indexAtRight+1)
            }
        }

        userTypeLeftIcon.setOnClickListener{
            var indexAtRight = (userTypeRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

            // Same position-to-code mapping as on submit, applied before scrolling.
            when(indexAtRight){
                0 ->  userType = 5
                1 -> userType = 6
                2 -> userType = 7
            }

            // From position 0 it wraps to the last label (position 2); from any other position it
            // jumps back to 0.
            if (indexAtRight == 0){
                userTypeRecyclerView.smoothScrollToPosition(userTypes.size-1)
            }else{
                userTypeRecyclerView.smoothScrollToPosition(0)
            }
        }

        typeButton.setOnClickListener{

            // The dialog stays open until one of the two callbacks below dismisses it.
            var dialog = Helper.showDialog(this, true)
                    .content("در حال ارسال اطلاعات")
                    .show()

            val apiInterface = ApiClient.client.create(ApiInterface::class.java)

            // Map the visible list position to the user type code sent to the server
            when((userTypeRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()){
                // A position outside 0 to 2, such as -1 when no item is visible, leaves userType
                // at its previous value.
                0 ->  userType = 5
                1 -> userType = 6
                2 -> userType = 7
            }

            val call = apiInterface.updateUserType(User.getToken(this), userType)
            // Retrofit's enqueue runs the request in the background and delivers these callbacks
            // on the main thread, so they can touch views directly.
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                    dialog.dismiss()
                    // Only a "success" value of the string "1" counts as success; an error status
                    // or a reply without it does not.
                    if (Helper.json(response).optString("success") == "1"){
                        // The flag is saved before navigating away, so it is stored even though
                        // finish() follows.
                        Helper.Write(Helper.Keys.AddedUserType, true, this@UserType)
                        startActivity(Intent(this@UserType, UserProfile::class.java))
                        finish()
                    }else{
                        Helper.showSnackBar(this@UserType, findViewById(android.R.id.content), "خطا در برقراری ارتباط")
                    }
                }

                override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                    dialog.dismiss()
                    Helper.showSnackBar(this@UserType, findViewById(android.R.id.content), "خطا در برقراری ارتباط")
                }

            })
        }
    }

    /**
     * Wrapping the base context here, before any views are inflated, lets Calligraphy apply its
     * fonts to this screen.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
