/*
 * Screen that loads the user's profile and saves edits to name, last name, email, address and an
 * optional cropped avatar. onCreate shows a progress include, fills only the mobile field from
 * getUserProfile, and wires the avatar and save clicks. Tapping the avatar starts the cropper.
 * onActivityResult stores the crop in avatarUri and previews it. The save click turns avatarUri
 * into avatarPart and sends everything as a multipart saveUserProfile request. The avatar must be
 * cropped before saving for its image to be sent. A reply with success 1 opens Main and finishes
 * this screen. A toast shows the server message either way.
 */
package ir.gartadex.app.Activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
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
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper
import java.io.File

class UserProfile : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_user_profile)
        // The progress include stays visible until one of the two profile callbacks hides it.
        val incMainProgress = findViewById<View>(R.id.inc);
        incMainProgress.visibility = View.VISIBLE
        Helper.setWindowConfig(this, this.window, R.color.colorPrimary)

        val ai = ApiClient.client.create(ApiInterface::class.java)
        ai.getUserProfile(User.getToken(this))
                .enqueue(object : Callback<ir.gartadex.app.Model.UserProfile> {
                    override fun onResponse(call: Call<ir.gartadex.app.Model.UserProfile>?, response: Response<ir.gartadex.app.Model.UserProfile>?) {
                        incMainProgress.visibility = View.GONE
                        if (response != null) {
                            val body = response.body()
                            // Elvis binds tighter than ==, so a null body reads as 0 and is
                            // skipped. A body with success 1 passes.
                            if (body?.success ?: 0 == 1) {
                                // Only the mobile number is filled from the profile. The name,
                                // email and address fields keep their layout defaults.
                                findViewById<EditText>(R.id.userMobile).setText(response.body()?.results!!.mobile);
                            }
                        }
                    }

                    override fun onFailure(call: Call<ir.gartadex.app.Model.UserProfile>?, t: Throwable?) {
                        incMainProgress.visibility = View.GONE
                        Toast.makeText(this@UserProfile, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                    }


                })

        // ui configuration
        this.findViewById<RoundedImageView>(R.id.userAvatar).setOnClickListener {
            // The cropper returns through onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this@UserProfile);
        }

        findViewById<TextView>(R.id.userButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty first or last name stops the click before any dialog or request. Email
                // and address may be empty.
                if (findViewById<EditText>(R.id.userName).text.length == 0
                        || findViewById<EditText>(R.id.userLastName).text.length == 0) {
                    Toast.makeText(this@UserProfile, "وارد کردن نام و نام خانوادگی الزامی است", Toast.LENGTH_LONG).show()
                    return
                }
                // avatarPart is rebuilt only when a crop exists. It is never reset, so a built
                // part is sent again on later clicks, and with no crop it stays null.
                if (avatarUri != null) {
                    val img = File(avatarUri!!.path)
                    // The media type comes from the path's extension via getMimeType. For example,
                    // a ".jpg" path gives "image/jpeg".
                    val reqAvatar = RequestBody.create(MediaType.parse(getMimeType(avatarUri?.path!!)), img)
                    avatarPart = MultipartBody.Part.createFormData("avatar", img.name, reqAvatar)
                }

                var dialog = Helper.showDialog(this@UserProfile, true)
                        .content("در حال ارسال اطلاعات")
                        .show()

                // The token goes first, and every text field is sent as its own form-type part.
                ai.saveUserProfile(
                        User.getToken(this@UserProfile),
                        RequestBody.create(MultipartBody.FORM, findViewById<EditText>(R.id.userName).text.toString()),
                        RequestBody.create(MultipartBody.FORM, findViewById<EditText>(R.id.userLastName).text.toString()),
                        avatarPart,
                        RequestBody.create(MultipartBody.FORM, findViewById<EditText>(R.id.userEmail).text.toString()),
                        RequestBody.create(MultipartBody.FORM, findViewById<EditText>(R.id.userAddress).text.toString())
                ).enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        Toast.makeText(this@UserProfile, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                        dialog.dismiss()
                    }

                    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                        // The body is read as JSON with an int "success" and a string "message";
                        // an error status reads as a failure.
                        val obj = Helper.json(response)
                        // On success the screen moves to Main and finishes. The toast and dismiss
                        // below still run, because finish() does not end this method.
                        if (obj.getInt("success") == 1) {
                            startActivity(Intent(this@UserProfile, Main::class.java))
                            finish()
                        }

                        Toast.makeText(this@UserProfile, obj.getString("message"), Toast.LENGTH_LONG).show()
                        dialog.dismiss()

                    }

                });
            }

        })
    }

    /**
     * avatarUri is set only by a successful crop result. avatarPart is built from it on the save
     * click.
     */
    var avatarUri: Uri? = null;
    var avatarPart: MultipartBody.Part? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val result = CropImage.getActivityResult(data)
                // A cancelled or failed crop leaves the previous avatarUri and preview untouched.
                avatarUri = result.getUri();
                GlideApp.with(this).load(avatarUri).apply(RequestOptions.circleCropTransform()).into(this.findViewById<RoundedImageView>(R.id.userAvatar));
            }
        }

    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
    /**
     * getFileExtensionFromUrl gives, for example, "jpg" for "/cache/crop.jpg". The singleton maps
     * it to "image/jpeg". An extension with no known mapping yields null.
     */
    fun getMimeType(url: String): String? {
        var type: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED){

        }
    }
}
