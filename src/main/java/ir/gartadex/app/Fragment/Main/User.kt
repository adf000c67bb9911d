/*
 * Shows and edits the signed-in user's profile. Once the view exists, it fetches the profile with
 * the stored token and fills the text fields and avatar, then wires the avatar to an image cropper
 * and the button to a save request. A finished crop comes back through onActivityResult, which
 * keeps its Uri in avatarUri and previews it. The save click turns that Uri into avatarPart and
 * posts it with the field values, so a picked image is sent only if the crop finished before the
 * button is pressed.
 */
package ir.gartadex.app.Fragment.Main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.UserProfile
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import java.io.File
import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class User : Fragment() {

    /**
     * Built only on a save click while avatarUri is set, and null is passed as the avatar part
     * until then. Once built, it is kept and sent again on later saves.
     */
    var avatarPart : MultipartBody.Part? = null
    /**
     * Set only by a successful crop result and read only by the save click.
     */
    var avatarUri : Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One service instance is built per view creation and shared by both the load and the save
        // calls.
        val ai : ApiInterface = ApiClient.client.create(ApiInterface::class.java)

        // The call is asynchronous, so its callbacks may run after the view is destroyed.
        ai.getUserProfile(ir.gartadex.app.Model.User.getToken(context!!))
                .enqueue(object : retrofit2.Callback<UserProfile> {

                    override fun onResponse(
                            call: Call<UserProfile>?,
                            response: Response<UserProfile>?) {
                        // A reply for a page whose view is gone has nothing to show.
                        if (getView() == null) return
                        response?.let {
                            response.body()?.let { body ->
                                if (body.success == 1) {
                                    getView()!!.findViewById<EditText>(R.id.userName).setText(body.results!!.firstName)
                                    getView()!!.findViewById<EditText>(R.id.userLastName).setText(body.results!!.lastName)
                                    getView()!!.findViewById<EditText>(R.id.userMobile).setText(body.results!!.mobile)
                                    getView()!!.findViewById<EditText>(R.id.userAddress).setText(body.results!!.address)
                                    getView()!!.findViewById<EditText>(R.id.userEmail).setText(body.results!!.email)

                                    // An empty picture string leaves the layout's own avatar image
                                    // in place.
                                    if (body.results!!.picture.isNotEmpty()){
                                        GlideApp.with(context).load(body.results!!.picture).into(getView()!!.findViewById<RoundedImageView>(R.id.userAvatar))
                                    }

                                }
                            }
                        }

                    }

                    // Also skipped once the view is gone, matching the success path.
                    override fun onFailure(call: Call<UserProfile>?, t: Throwable?) {
                        if (getView() == null) return
                        Toast.makeText(context, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                    }
                })

        // Passing this fragment to start makes the cropper deliver its result to this fragment's
        // onActivityResult instead of the activity's.
        getView()!!.findViewById<RoundedImageView>(R.id.userAvatar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(context, this@User)
            }
        })

        getView()!!.findViewById<TextView>(R.id.userButton).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                // Only the first and last name are required, so email and address may be sent
                // blank.
                if (getView()!!.findViewById<EditText>(R.id.userName).text.isEmpty() || getView()!!.findViewById<EditText>(R.id.userLastName).text.isEmpty())
                    Toast.makeText(context, "وارد کردن نام و نام خانوادگی الزامی است", Toast.LENGTH_LONG).show()
                else {

                    if (avatarUri != null){
                        // The Uri's path is used directly as a file path, so this expects a file
                        // Uri for the cropped image on disk.
                        val file = File(avatarUri!!.path!!)
                        // The media type comes from the path's extension. For example, a path
                        // ending in .jpg gives image/jpeg.
                        val requestFile = RequestBody.create(MediaType.parse(getMimeType(avatarUri!!.path!!)), file)

                        // The file goes under the form field avatar with the file's own name.
                        avatarPart = MultipartBody.Part.createFormData(
                                "avatar",
                                file.name,
                                requestFile
                        )
                    }

                    // Both save callbacks dismiss this dialog, whether the call succeeds or fails.
                    val dialog = Helper.showDialog(context!!, true)
                            .content("در حال ارسال اطلاعات")
                            .show()

                    // Arguments are positional: token, first name, last name, avatar part, email,
                    // address. The mobile field is filled on load but never sent.
                    ai.saveUserProfile(
                            ir.gartadex.app.Model.User.getToken(context!!),
                            RequestBody.create(MultipartBody.FORM, getView()!!.findViewById<EditText>(R.id.userName).text.toString()),
                            RequestBody.create(MultipartBody.FORM, getView()!!.findViewById<EditText>(R.id.userLastName).text.toString()),
                            avatarPart,
                            RequestBody.create(MultipartBody.FORM, getView()!!.findViewById<EditText>(R.id.userEmail).text.toString()),
                            RequestBody.create(MultipartBody.FORM, getView()!!.findViewById<EditText>(R.id.userAddress).text.toString())
                    ).enqueue(object : Callback<ResponseBody>{
                        // On a failed call, this shows the connection-error toast and then closes
                        // the progress dialog.
                        override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                            Toast.makeText(context, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                            dialog.dismiss()
                        }

                        override fun onResponse(call: Call<ResponseBody>?, response: retrofit2.Response<ResponseBody>?) {
                            // The reply body is read as JSON, and its "message" string is shown to
                            // the user as it stands; an error status shows the connection error.
                            val jsonObj = Helper.json(response)
                            Toast.makeText(context, jsonObj.getString("message"), Toast.LENGTH_LONG).show()
                            dialog.dismiss()
                        }

                    })

                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, or a cancelled crop, is ignored, and avatarUri keeps its earlier
        // value.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val result = CropImage.getActivityResult(data)

            avatarUri = result.uri

            // The circle crop applies only to this on-screen preview. The upload sends the cropped
            // file unchanged.
            GlideApp.with(this).load(avatarUri).apply(RequestOptions.circleCropTransform()).into(getView()!!.findViewById<RoundedImageView>(R.id.userAvatar))
        }
    }

    /**
     * For a path such as /cache/crop.png, the extension is png, which maps to image/png. A path
     * with no known extension gives null.
     */
    fun getMimeType(url: String): String? {
        var type: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }

    /**
     * This only forwards to the superclass and adds no handling of its own.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Pages and titles are kept in two parallel lists that addFrag fills together, so index i in
     * one always matches index i in the other.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        /**
         * An out-of-range position throws, as the list lookup is unchecked.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Call order sets page order, and each call must pair a fragment with its title.
         */
        fun addFrag(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

}
