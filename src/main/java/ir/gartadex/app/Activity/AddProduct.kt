/*
 * Screen that creates a new product or edits an existing one. It fills a group spinner from the
 * server, lets the user crop a cover image and extra pictures, and sends every field as a
 * multipart request. The "id" intent extra switches the screen into edit mode: the product is
 * fetched to prefill the form, and submitting calls updateProduct instead of createProduct. The
 * type field records which crop was started, so onActivityResult sends the result either to the
 * cover or to the picture strip. Both the groups call and the edit prefill run asynchronously, and
 * they share groupNames, which the submit listener later reads.
 */
package ir.gartadex.app.Activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import ir.gartadex.app.Adapter.Product.AddPicture
import ir.gartadex.app.Helper.GlideApp
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.Group.Group
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import java.io.File

import kotlinx.android.synthetic.main.activity_add_product.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class AddProduct : AppCompatActivity(), AddProductInterface {
    /**
     * Spinner labels in response order. Submit turns the selected position back into a group id by
     * matching this label in groupNamesById.
     */
    var groupNames: ArrayList<String> = arrayListOf()
    var groupNamesById: HashMap<Int, String> = hashMapOf()
    /**
     * Backing list of the AddPicture strip, mixed in type: the add-button drawable id comes first,
     * then any pictures returned by the edit call, then cropped Uris.
     */
    var pictureList: ArrayList<Any> = arrayListOf()
    /**
     * Holds only Uris cropped on this screen; each one becomes a pictures[n] part when the form is
     * submitted.
     */
    var addedPictureList: ArrayList<Any> = arrayListOf()
    var pictureAdapter: AddPicture? = null
    var coverUri: Uri? = null
    /**
     * Tells onActivityResult where a finished crop goes: 2 means the cover, and any other value
     * means an extra picture. Each place that starts a crop sets it first.
     */
    var type = 1
    var pictureUri: Uri? = null
    /**
     * Built from coverUri on submit and kept between submits; it stays null while no cover has
     * been cropped, so no cover part is built.
     */
    var coverPart: MultipartBody.Part? = null

    /**
     * Passed to AddPicture as the activity's AddProductInterface. It sets type to 1 before
     * starting the cropper, so the result is added to the picture lists.
     */
    override fun addImage() {
        type = 1
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_product)
        // Permissions are requested only on API 23 and up, with request code 1, and only when at
        // least one of the three is missing. onRequestPermissionsResult does not act on the
        // answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ), 1
                )
            }
        }
        Helper.setWindowConfig(this, window, R.color.colorPrimaryDark)

        // This single ApiInterface instance serves the groups call, the edit fetch and both submit
        // calls in the button listener.
        val ai = ApiClient.client.create<ApiInterface>(ApiInterface::class.java)
        val call = ai.getGroups()
        call.enqueue(object : Callback<Group> {
            override fun onResponse(call: Call<Group>?, response: Response<Group>?) {
                // The spinner, groupNames and groupNamesById are filled only when the response
                // holds at least one group.
                if ((response?.body()?.results?.size ?: 0) > 0) {

                    // Fresh collections are assigned here, and the adapter below wraps this new
                    // groupNames instance.
                    groupNames = arrayListOf()
                    groupNamesById = hashMapOf<Int, String>()
                    // The size check above means results is non-null at this point.
                    for (results in response?.body()?.results!!) {
                        // groupNamesById maps id to name, while groupNames keeps the names in
                        // response order. Spinner positions index groupNames.
                        groupNamesById.put(results.id!!, results.groupName.toString())
                        groupNames.add(results.groupName!!)
                    }
                    // Creating adapter for spinner
                    val dataAdapter =
                        ArrayAdapter<String>(this@AddProduct, android.R.layout.simple_list_item_1, groupNames)

                    // attaching data adapter to spinner
                    spinnerGroup.adapter = dataAdapter

                }

            }

            override fun onFailure(call: Call<Group>?, t: Throwable?) {
                // On failure the spinner stays empty, so a later submit finds no matching name and
                // sends group id 0.
                Toast.makeText(this@AddProduct, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
            }
        })

        marketCover.setOnClickListener {
            // Marks the coming crop as the cover, so onActivityResult loads it into marketCover
            // and stores coverUri.
            type = 2
            CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this)
        }

        // The add-button drawable id takes position 0 of pictureList, ahead of every picture.
        pictureList.add(R.drawable.ic_add_circle_green_500_24dp)

        // The activity is passed twice, once as the context and once as the AddProductInterface
        // whose addImage starts a picture crop.
        pictureAdapter = AddPicture(this, pictureList, this)
        pictureRecyclerView.adapter = pictureAdapter
        pictureRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        pictureAdapter!!.notifyDataSetChanged()

        if (intent.hasExtra("id")) {
            val dialog = Helper.showDialog(this, true).content("در حال دریافت اطلاعات...").show()
            // A missing id would read as 0, but this branch runs only when the extra is present.
            ai.editProduct(User.getToken(this), intent.getIntExtra("id", 0))
                .enqueue(object : Callback<ir.gartadex.app.Model.Product.Edit> {
                    override fun onResponse(
                        call: Call<ir.gartadex.app.Model.Product.Edit>?,
                        response: Response<ir.gartadex.app.Model.Product.Edit>?
                    ) {
                        // The dialog is closed on both success and failure, so the screen never
                        // stays blocked.
                        dialog.dismiss()
                        if (response != null) {
                            // Fields are filled only when the body reports success == 1; any other
                            // reply just closes the dialog and leaves the form empty.
                            if (response.body() != null && response.body()?.success == 1) {
                                GlideApp.with(this@AddProduct).load(response.body()?.result?.picture).into(marketCover)
                                productTitle.setText(response.body()?.result?.title)
                                productBanner.setText(response.body()?.result?.briefDescription)
                                // The prices come from the nested salePrice object, and result is
                                // forced non-null before it is read.
                                productGeneral.setText(response.body()?.result!!.salePrice?.general)
                                productWholeSaler.setText(response.body()?.result!!.salePrice?.wholesaler)
                                productRetailer.setText(response.body()?.result!!.salePrice?.retailer)
                                productBanner.setText(Html.fromHtml(response.body()?.result?.description))
                                featureTitle1.setText(response.body()?.result?.featureTitle1)
                                featureValue1.setText(response.body()?.result?.featureValue1)
                                featureTitle2.setText(response.body()?.result?.featureTitle2)
                                featureValue2.setText(response.body()?.result?.featureValue2)
                                // The edit result carries the group as a name, so the spinner
                                // position is found by comparing it with the labels in groupNames.
                                var i = 0;
                                // This matches only against what groupNames holds when this
                                // response arrives, because the groups call runs independently.
                                for (item in groupNames) {
                                    if (item == response.body()?.result?.group) {
                                        spinnerGroup.setSelection(i)
                                        continue
                                    }
                                    i++
                                }

                                productDiscount.setText(response.body()?.result?.discountPercent.toString())
                                // The switch is on only when isOffer is exactly 1.
                                offerSwitch.isChecked = response.body()?.result?.isOffer == 1


                                // Existing pictures are appended after the add button for display
                                // only. They never enter addedPictureList, so they are not
                                // re-sent.
                                for (picture in response.body()?.result?.pictures!!) {
                                    pictureList.add(picture)
                                }

                                // A new adapter is attached so the strip shows the pictures just
                                // appended to pictureList.
                                pictureAdapter =
                                    AddPicture(this@AddProduct, pictureList, this@AddProduct)
                                pictureRecyclerView.adapter = pictureAdapter
                                pictureRecyclerView.layoutManager = LinearLayoutManager(
                                    this@AddProduct,
                                    LinearLayoutManager.HORIZONTAL,
                                    false
                                )
                            }


                        }
                    }

                    override fun onFailure(call: Call<ir.gartadex.app.Model.Product.Edit>?, t: Throwable?) {
                        dialog.dismiss()
                    }
                })
        }

        // Both branches build the same cover part, picture parts and group id. Edit mode sends
        // updateProduct with the product id. Create mode sends createProduct with the stored
        // market id and closes the screen on success.
        marketButton.setOnClickListener {
            val dialog = Helper.showDialog(this, true).content("در حال ارسال اطلاعات...").show()
            if (intent.hasExtra("id")) {
                // A part is rebuilt only when a cover was cropped on this screen. In edit mode,
                // with no new crop, coverPart stays null and the server's existing cover is not
                // re-sent.
                coverUri?.let {
                    val file = File(it.path)
                    val requestFile = RequestBody.create(MediaType.parse(Helper.getMimeType(it.path)), file)
                    coverPart = MultipartBody.Part.createFormData("picture", file.name, requestFile)
                }

                val pictures = ArrayList<MultipartBody.Part>()
                if (addedPictureList.size > 0) {

                    // i is increased before use, so two crops give parts named pictures[1] and
                    // pictures[2].
                    var i = 0;
                    for (item in addedPictureList) {
                        i++
                        val file = File((item as Uri).path)
                        val requestFile = RequestBody.create(MediaType.parse(Helper.getMimeType(item.path)), file)
                        pictures.add(MultipartBody.Part.createFormData("pictures[" + i + "]", file.name, requestFile))
                    }
                }

                // Maps the selected spinner label back to a group id through groupNamesById. The
                // value stays 0 if no name matches or no group is listed, and when names repeat, the
                // last match in HashMap iteration order wins.
                var groupId = 0
                for ((key, value) in groupNamesById) {

                    if (value == groupNames.getOrNull(spinnerGroup.selectedItemPosition)) {
                        groupId = key
                    }
                }


                val call = ai.updateProduct(
                    User.getToken(this),
                    intent.getIntExtra("id", 0),
                    makeRequestBody(productTitle.text.toString()),
                    makeRequestBody(productBanner.text.toString()),
                    makeRequestBody(productGeneral.text.toString() + "," + productWholeSaler.text.toString() + "," + productRetailer.text.toString()),
                    makeRequestBody(productDiscount.text.toString()),
                    makeRequestBody("1"),
                    makeRequestBody(if (offerSwitch.isChecked) "1" else "0"),
                    makeRequestBody(groupId.toString()),
                    makeRequestBody(featureTitle1.text.toString()),
                    makeRequestBody(featureValue1.text.toString()),
                    makeRequestBody(featureTitle2.text.toString()),
                    makeRequestBody(featureValue2.text.toString()),
                    coverPart,
                    pictures
                )
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                        dialog.dismiss()
                        // The reply is parsed through Helper.json and its message is shown. Unlike
                        // create, an update does not close the screen.
                        val jobj = Helper.json(response)
                        Toast.makeText(this@AddProduct, jobj.getString("message"), Toast.LENGTH_LONG).show()

                    }

                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        dialog.dismiss()
                        Toast.makeText(this@AddProduct, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                    }

                })
            }
            else{
                coverUri?.let {
                    val file = File(it.path)
                    val requestFile = RequestBody.create(MediaType.parse(Helper.getMimeType(it.path)), file)
                    coverPart = MultipartBody.Part.createFormData("picture", file.name, requestFile)
                }

                val pictures = ArrayList<MultipartBody.Part>()
                if (addedPictureList.size > 0) {

                    var i = 0;
                    for (item in addedPictureList) {
                        i++
                        val file = File((item as Uri).path)
                        val requestFile = RequestBody.create(MediaType.parse(Helper.getMimeType(item.path)), file)
                        pictures.add(MultipartBody.Part.createFormData("pictures[" + i + "]", file.name, requestFile))
                    }
                }

                var groupId = 0
                for ((key, value) in groupNamesById) {

                    if (value == groupNames.getOrNull(spinnerGroup.selectedItemPosition)) {
                        groupId = key
                    }
                }


                val call = ai.createProduct(
                    User.getToken(this),
                    makeRequestBody(productTitle.text.toString()),
                    makeRequestBody(productBanner.text.toString()),
                    makeRequestBody(productGeneral.text.toString() + "," + productWholeSaler.text.toString() + "," + productRetailer.text.toString()),
                    makeRequestBody(productDiscount.text.toString()),
                    makeRequestBody("1"),
                    makeRequestBody(if (offerSwitch.isChecked) "1" else "0"),
                    makeRequestBody(groupId.toString()),
                    makeRequestBody(Helper.Read(Helper.Keys.MarketID, 0, this).toString()),
                    makeRequestBody(featureTitle1.text.toString()),
                    makeRequestBody(featureValue1.text.toString()),
                    makeRequestBody(featureTitle2.text.toString()),
                    makeRequestBody(featureValue2.text.toString()),
                    coverPart,
                    pictures
                )
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                        dialog.dismiss()
                        val jobj = Helper.json(response)
                        Toast.makeText(this@AddProduct, jobj.getString("message"), Toast.LENGTH_LONG).show()
                        // The screen closes only when the server reports success == 1. Otherwise
                        // the user stays on the form with the message shown.
                        if(jobj.getInt("success")==1){
                            finish()
                        }

                    }

                    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                        dialog.dismiss()
                        Toast.makeText(this@AddProduct, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
                    }

                })
            }


        }
        imgBack.setOnClickListener {
            onBackPressed()
        }

    }

    /**
     * Every text field is wrapped this way as a form-data RequestBody, so it can travel beside the
     * file parts in the multipart call.
     */
    fun makeRequestBody(text: String): RequestBody {
        return RequestBody.create(MultipartBody.FORM, text)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, and getOrNull gives null for an empty array.
        // Even the GRANTED branch does nothing, so the screen behaves the same whatever the user
        // answers.
        when (grantResults.getOrNull(0)) {
            PackageManager.PERMISSION_GRANTED -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only crop results with RESULT_OK are handled. A cancelled crop changes no state, and
        // type keeps its last value.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (type == 2) {
                    val result = CropImage.getActivityResult(data)
                    coverUri = result.uri
                    GlideApp.with(this).load(coverUri).into(marketCover)
                    // The placeholder is hidden once a cover image is shown.
                    addProductCover.visibility = View.GONE
                } else {
                    val result = CropImage.getActivityResult(data)
                    pictureUri = result.uri
                    // A new crop goes into both lists: pictureList so the strip shows it, and
                    // addedPictureList so it is uploaded.
                    pictureList.add(pictureUri!!)
                    addedPictureList.add(pictureUri!!)
                    // The existing adapter is notified here, because pictureList is the same list
                    // it was built with.
                    pictureAdapter?.notifyDataSetChanged()
                }

            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // The base context is wrapped by Calligraphy, which the library uses to apply its fonts to
        // this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
}
