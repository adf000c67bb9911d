/*
 * Lets the signed-in user create or edit their market profile. On start it asks for storage and
 * camera permissions and fills the three-entry type spinner. It then calls getMyMarket with the
 * user's token and, if that succeeds, fills the form and sets hasMarket and marketId. Tapping the
 * logo or cover sets type and opens the image cropper, and onActivityResult stores the cropped URI
 * in logoUri or coverUri. On submit, hasMarket decides between addUserMarket and updateMarket;
 * both send every text field as a form part plus any image parts built from the stored URIs.
 */
package ir.gartadex.app.Activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.widget.ArrayAdapter
import android.widget.Toast

import com.bumptech.glide.request.RequestOptions
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.Market.Profile
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import java.io.File

import kotlinx.android.synthetic.main.activity_add_market.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class AddMarket : AppCompatActivity() {

    /**
     * Stays false until getMyMarket answers with success == 1, so a submit made before that answer
     * arrives goes down the create path.
     */
    var hasMarket = false
    /**
     * Only meaningful while hasMarket is true, when it is passed to updateMarket as the market to
     * change.
     */
    var marketId = 0

    /**
     * Set only by onActivityResult after a successful crop; null means no new image was picked, so
     * no part is built for it on submit.
     */
    var logoUri: Uri? = null
    var coverUri: Uri? = null
    /**
     * Rebuilt on each submit whose matching URI is non-null; otherwise it keeps its last value,
     * which starts as null and is sent as no part.
     */
    var coverPart: MultipartBody.Part? = null
    var logoPart: MultipartBody.Part? = null
    /**
     * Marks which image the pending crop is for: 1 means the logo, and any other value means the
     * cover, as read in onActivityResult.
     */
    var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_market)

        // Runtime permission checks exist only from API 23. All three permissions are requested
        // together when any one is missing, with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA), 1)
            }
        }

        val ai = ApiClient.client.create(ApiInterface::class.java)

        // The order of these entries matters: the selected position, 0 to 2, is sent as the market
        // type, and the fetched type is used as the index to select.
        var list = ArrayList<String>()
        list.add("خرده فروش")
        list.add("عمده فروش")
        list.add("هر دو مورد")

        val dataAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list);
        spinnerGroup.adapter = dataAdapter


        // This dialog is dismissed in both callbacks, so it closes whether the fetch succeeds or
        // fails.
        val progress = Helper.showDialog(this, true)
                .content("در حال دریافت اطلاعات...")
                .show()
        ai.getMyMarket(User.getToken(this)).enqueue(object : Callback<Profile> {
            override fun onFailure(call: Call<Profile>?, t: Throwable?) {
                progress.dismiss()
            }

            override fun onResponse(call: Call<Profile>?, response: Response<Profile>?) {
                progress.dismiss()
                // A null response, a null body or success other than 1 each leave hasMarket false,
                // so the form then creates a new market.
                if (response != null) {
                    val res = response.body()
                    if (res != null && res.success == 1) {
                        val result = res.result
                        GlideApp.with(this@AddMarket)
                                .load(result?.banner)
                                .into(marketCover)

                        GlideApp.with(this@AddMarket)
                                .load(result?.picture)
                                .into(marketLogo)

                        // Requires the fetched type to be non-null and within 0 to 2, the valid
                        // spinner positions.
                        spinnerGroup.setSelection(result?.type!!)
                        marketTitle.setText(result?.title)
                        // The description is parsed as HTML, so any markup from the server appears
                        // as styled text in the field.
                        marketDesc.setText(Html.fromHtml(result?.description))
                        marketBanner.setText(result?.slogan)
                        marketPhone1.setText(result?.phoneNumbers?.phone1)
                        marketPhone2.setText(result?.phoneNumbers?.phone2)
                        marketWebsite.setText(result?.website)
                        // The telegram value is shown in the field named marketEmail, and on
                        // submit that field's text is sent as the sixth text part.
                        marketEmail.setText(result?.telegram)
                        marketAddress.setText(result?.address)

                        // Set only after the fields are filled, so a later submit sends this
                        // marketId to updateMarket.
                        hasMarket = true
                        marketId = result!!.id


                    } else {
                        hasMarket = false
                    }
                } else {
                    hasMarket = false
                }
            }
        })

        Helper.setWindowConfig(this, window, R.color.colorPrimaryDark)
        // type is set before the cropper is launched because the crop result carries nothing that
        // says which image it was for.
        marketLogo.setOnClickListener {
            type = 1
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this)
        }

        imgBack.setOnClickListener {
            onBackPressed()
        }

        marketCover.setOnClickListener {
            type = 2
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this)
        }

        marketButton.setOnClickListener({
            // The title is the only required field; any other empty field is sent as an empty
            // string part.
            if (marketTitle.text.isEmpty()) {
                marketTitle.error = "لطفا عنوان فروشگاه را وارد نمایید"
            } else {

                val progress = Helper.showDialog(this, true)
                        .content("در حال ارسال اطلاعات")
                        .show()
                // The URI's path is used directly as a local file path, and the part's MIME type
                // comes from Helper.getMimeType on that same path.
                if (logoUri != null) {
                    val file = File(logoUri?.path!!)
                    val requestFile = RequestBody.create(MediaType.parse(Helper.getMimeType(logoUri?.path!!)), file)
                    logoPart = MultipartBody.Part.createFormData("logo", file.name, requestFile)
                }

                if (coverUri != null) {
                    val file = File(coverUri?.path!!)
                    val requestFile = RequestBody.create(MediaType.parse(Helper.getMimeType(coverUri?.path!!)), file)
                    // The cover goes under the form name market_pictures[1] and the logo under
                    // logo.
                    coverPart = MultipartBody.Part.createFormData("market_pictures[1]", file.name, requestFile)
                }


                // hasMarket picks the request: create when no existing market was loaded, update
                // with marketId when one was.
                if (!hasMarket) {
                    ai.addUserMarket(
                            User.getToken(this),
                            makeRequestBody(marketTitle.text.toString()),
                            makeRequestBody(marketBanner.text.toString()),
                            makeRequestBody(marketDesc.text.toString()),
                            makeRequestBody(marketPhone1.text.toString()),
                            makeRequestBody(marketPhone2.text.toString()),
                            makeRequestBody(marketEmail.text.toString()),
                            makeRequestBody(marketWebsite.text.toString()),
                            makeRequestBody(marketAddress.text.toString()),
                            makeRequestBody(spinnerGroup.selectedItemPosition.toString()),
                            logoPart,
                            coverPart,
                            null
                    ).enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                            progress.dismiss()
                            // Helper.json turns the response into a JSON object. A success of 1
                            // shows the confirmation toast; any other value shows the server's
                            // message text.
                            val result = Helper.json(response)
                            if (result.getInt("success") == 1) {
                                Toast.makeText(this@AddMarket, "فروشگاه با موفقیت ثبت شد", Toast.LENGTH_LONG).show()
                                // Only the create path closes the screen after success.
                                finish()
                            } else {
                                Toast.makeText(this@AddMarket, result.getString("message"), Toast.LENGTH_LONG).show()
                            }

                        }

                        override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                            progress.dismiss()
                            Toast.makeText(this@AddMarket, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                        }
                    })
                } else {
                    ai.updateMarket(
                            User.getToken(this),
                            marketId,
                            makeRequestBody(marketTitle.text.toString()),
                            makeRequestBody(marketBanner.text.toString()),
                            makeRequestBody(marketDesc.text.toString()),
                            makeRequestBody(marketPhone1.text.toString()),
                            makeRequestBody(marketPhone2.text.toString()),
                            makeRequestBody(marketEmail.text.toString()),
                            makeRequestBody(marketWebsite.text.toString()),
                            makeRequestBody(marketAddress.text.toString()),
                            makeRequestBody(spinnerGroup.selectedItemPosition.toString()),
                            logoPart,
                            coverPart,
                            null
                    ).enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                            progress.dismiss()

                            val result = Helper.json(response)
                            // After a successful update the screen stays open and hasMarket stays
                            // true, so further edits go through updateMarket again.
                            if (result.getInt("success") == 1) {
                                Toast.makeText(this@AddMarket, "فروشگاه با موفقیت ثبت شد", Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(this@AddMarket, result.getString("message"), Toast.LENGTH_LONG).show()
                            }

                        }

                        override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                            progress.dismiss()
                            Toast.makeText(this@AddMarket, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()

                        }
                    })

                }
            }
        })

        imgBack.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Wraps a plain string as a multipart form-data body so it can be sent as one text field of
     * the multipart request.
     */
    fun makeRequestBody(text: String): RequestBody {
        return RequestBody.create(MultipartBody.FORM, text);
    }

    /**
     * Only delegates to the superclass; the grant results are not examined, so the screen
     * continues whether or not the permissions were granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Only successful crop results are handled; anything else, including a cancelled crop, leaves
     * the current images.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful crop results are handled; anything else, including a cancelled crop,
        // leaves the current images.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            if (type == 1) {
                // CropImage.getActivityResult reads the cropped image's result, including its URI,
                // out of the returned intent.
                val result = CropImage.getActivityResult(data)
                logoUri = result.uri
                // The logo preview is drawn with a circle crop, while the cover preview below is
                // drawn unchanged.
                GlideApp.with(this).load(logoUri).apply(RequestOptions.circleCropTransform()).into(marketLogo)
            } else {
                val result = CropImage.getActivityResult(data)
                coverUri = result.uri
                GlideApp.with(this).load(coverUri).into(marketCover)
            }
        }
    }

    /**
     * Wraps the base context with Calligraphy so its font settings apply to the views this
     * activity inflates.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
