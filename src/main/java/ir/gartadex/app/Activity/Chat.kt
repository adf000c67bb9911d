/*
 * Shows a message thread loaded over Retrofit and lets the user send new messages into it.
 * onCreate builds the blocking progress dialog and the ApiInterface, then calls fetchMessages with
 * either the "id" extra as market or the "cid" extra as source user. fetchMessages replaces
 * messageList and messageAdapter with the server's results, while the send handler appends each
 * accepted message to the same list and refreshes the adapter. Later fetches come from local
 * "pushNotification" broadcasts, and the static isActive flag is true only between onCreate and
 * onDestroy.
 */
package ir.gartadex.app.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.onesignal.OneSignal

import ir.gartadex.app.Adapter.ChatList
import ir.gartadex.app.Helper.Fonts
import ir.gartadex.app.Helper.Helper
import ir.gartadex.app.Model.Message
import ir.gartadex.app.Model.User
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Chat  : AppCompatActivity() {

    /**
     * Created in onCreate before the first fetch; fetchMessages and the send handler dereference
     * it with !!, so neither may run before that assignment.
     */
    var apiInterface: ApiInterface? = null
    /**
     * Replaced wholesale by each successful fetch; the send handler appends to whichever list is
     * current.
     */
    var messageList = ArrayList<Message.Results>()
    /**
     * Stays null until a fetch returns results or the first send succeeds, and the send handler
     * creates it lazily in that case.
     */
    var messageAdapter: ChatList? = null
    /**
     * Built and shown in onCreate; both fetch callbacks dismiss it with !!, so fetchMessages needs
     * onCreate to have run first.
     */
    private var pDialog: MaterialDialog? = null
    /**
     * One instance, so the unregister in onDestroy matches the registration made in onCreate.
     */
    private val messageReceiver = MessageReceiver()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reset to false in onDestroy; being in the companion object, it is shared by every Chat
        // instance.
        isActive = true
        setContentView(R.layout.activity_message)
        val txtTitle : TextView = findViewById(R.id.txtTitle)
        txtTitle.text = "پیامها"
        // Local broadcasts with action "pushNotification" trigger a refetch until the screen is
        // destroyed. MessageReceiver reads the "message_id" extra as the source user.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
            IntentFilter("pushNotification"))
        pDialog = MaterialDialog.Builder(this@Chat)
            .title("در حال دریافت اطلاعات")
            .content("لطفا کمی صبر نمایید...")
            .progress(true, 0)
            .progressIndeterminateStyle(true)
            .titleGravity(GravityEnum.END)
            .contentGravity(GravityEnum.END)
            .cancelable(false)
            .typeface(Fonts.getFont(this@Chat), Fonts.getFont(this@Chat))
            .build()
        // Not cancelable by the user. Only the fetchMessages callbacks dismiss it, on any reply or
        // on network failure.
        pDialog!!.show()
        val btnBack = findViewById<ImageButton>(R.id.imgBack)
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        apiInterface = ApiClient.client.create(ApiInterface::class.java)
        val btnSend = findViewById<Button>(R.id.btnSend)
        // Stays 0 when the screen opens with "id"; otherwise it holds the "cid" value and goes as
        // the last argument of every send.
        var src = 0
        // "id" wins when both extras exist. With id=5 the fetch is (5, 0) and src is 0; with only
        // cid=12 the fetch is (0, 12), src is 12 and sends pass id 0 from the getIntExtra default.
        if (intent.hasExtra("id")) {
            fetchMessages(intent.getIntExtra("id", 0), 0)
        } else {
            fetchMessages(0, intent.getIntExtra("cid", 0))
            src = intent.getIntExtra("cid", 0)
        }
        btnSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val inputMsg = findViewById<EditText>(R.id.inputMsg)
                // Whitespace-only input trims to length 0 and gets the warning toast instead of a
                // request.
                if (inputMsg.text.toString().trim().length > 0) {
                    // Hiding Send while the request is pending blocks a second send until a reply
                    // or failure restores it.
                    btnSend.visibility = View.GONE
                    val loading: RelativeLayout = findViewById(R.id.loading)
                    loading.visibility = View.VISIBLE
                    // Arguments are the stored token, the "id" extra (0 when opened by cid), the
                    // trimmed text and src.
                    val call = apiInterface!!.sendMarketMessages(
                        User.getToken(this@Chat),
                        intent.getIntExtra("id", 0),
                        inputMsg.text.toString().trim(),
                        src
                    )
                    call.enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                        ) {
                            // Any reply ends the pending send, so Send comes back.
                            btnSend.visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
                            // Only code 200 is parsed; any other code gets the connection error
                            // toast and leaves the list unchanged.
                            if (response.code() == 200) {
                                try {
                                    // string() reads the body once; a read error lands in the
                                    // IOException catch below.
                                    val json = JSONObject(response.body()!!.string())
                                    // An "error" key means the server refused the message; its
                                    // "message" text shows in a dialog that only the confirm
                                    // button closes.
                                    if (json.has("error")) {
                                        btnSend.visibility = View.VISIBLE
                                        val loading: RelativeLayout = findViewById(R.id.loading)
                                        loading.visibility = View.GONE
                                       MaterialDialog.Builder(this@Chat)
                                            .title("اتمام کار")
                                            .content(
                                                json.getString("message")
                                            )
                                            .titleGravity(GravityEnum.END)
                                            .contentGravity(GravityEnum.END)
                                            .cancelable(false)
                                            .positiveText("تایید")
                                            .onPositive { dialog, which -> dialog.dismiss() }
                                            .show()
                                    } else {
                                        Toast.makeText(
                                            applicationContext,
                                            "پیام با موفقیت ارسال شد",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        // The new entry's id is the current list size, so with 3
                                        // messages it gets 3; it carries "me", the trimmed text, 1
                                        // and the stored first and last names joined by a space.
                                        messageList.add(
                                            Message.Results(
                                                messageList.size,
                                                "me",
                                                inputMsg.text.toString().trim(),
                                                1,
                                                Helper.Read(
                                                    Helper.Keys.FirstName, "", this@Chat
                                                ) + " " + Helper.Read(
                                                    Helper.Keys.LastName, "", this@Chat
                                                )
                                            )
                                        );
                                        // The adapter exists only if an earlier fetch returned
                                        // results; otherwise it is built here over the same list
                                        // just appended to.
                                        if (messageAdapter == null) {
                                            messageAdapter = ChatList(this@Chat, messageList)
                                            Log.d("Behzad", "ok")
                                        }
                                        messageAdapter!!.notifyDataSetChanged()
                                        // This local ListView hides the messageList field for the
                                        // rest of the block, and the field is not touched again
                                        // here.
                                        val messageList =
                                            findViewById<ListView>(R.id.list_view_messages)
                                        messageList.adapter = messageAdapter


                                        // After a successful send the list has at least one entry,
                                        // so it is shown and the empty label hidden.
                                        val messageLists = findViewById<ListView>(R.id.list_view_messages)
                                        messageLists.visibility = View.VISIBLE
                                        val label: TextView = findViewById(R.id.label)
                                        label.visibility = View.GONE
                                        // Cleared only after the text has been copied into the new
                                        // message above.
                                        inputMsg.setText("")
                                        btnSend.visibility = View.VISIBLE
                                        val loading: RelativeLayout = findViewById(R.id.loading)
                                        loading.visibility = View.GONE
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            } else {
                                Toast.makeText(this@Chat, "خطا در برقراری ارتباط", Toast.LENGTH_SHORT).show()
                            }
                        }

                        // On network failure Send comes back with no message, and the typed text
                        // stays in the field.
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            btnSend.visibility = View.VISIBLE
                            val loading: RelativeLayout = findViewById(R.id.loading)
                            loading.visibility = View.GONE
                        }
                    })
                } else {
                    // Reached when the trimmed input is empty; nothing is sent.
                    Toast.makeText(
                        this@Chat,
                        "نمیتوانید پیام خالی ارسال کنید",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        })
    }
    /**
     * Finishes directly, unlike imgBack, which goes through onBackPressed.
     */
    fun back(v : View){
        finish()
    }
    override fun onDestroy() {
        super.onDestroy()
        // After this, pushNotification broadcasts no longer trigger a refetch on this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        isActive = false
    }
    /****
     * Method to fetch chat messages by market id
     */
    internal fun fetchMessages(marketId: Int, sourceUser: Int) {

        // Callers fill one id and pass 0 for the other: onCreate uses either, MessageReceiver uses
        // sourceUser and the OneSignal handler uses marketId.
        val call =
           apiInterface!!.getMarketMessages(
                User.getToken(this),
                marketId,
                sourceUser
            )
        call.enqueue(object : Callback<Message> {
            override fun onResponse(call: Call<Message>, response: Response<Message>) {
                // Dismissed first so any reply closes it, including non-200 codes that otherwise
                // change nothing.
                pDialog!!.dismiss()
                if (response.code() == 200) {
                    // Null results switch to the empty label and hide the list.
                    if(response.body()?. results != null) {
                        // Replacing the list drops messages appended by earlier sends unless the
                        // server returns them too.
                        messageList = response.body()!!.results as ArrayList<Message.Results>
                        messageAdapter = ChatList(this@Chat, messageList)
                        val messageLists = findViewById<ListView>(R.id.list_view_messages)
                        messageLists.adapter = messageAdapter

                        val label: TextView = findViewById(R.id.label)
                        label.visibility = View.GONE

                        // Local view reference hiding the messageList field within this branch.
                        val messageList = findViewById<ListView>(R.id.list_view_messages)
                        messageList.visibility = View.VISIBLE
                    }
                    else{
                        val label: TextView = findViewById(R.id.label)
                        label.visibility = View.VISIBLE

                        val messageList = findViewById<ListView>(R.id.list_view_messages)
                        messageList.visibility = View.GONE
                    }
                }
            }

            // Failure only closes the dialog; the list and label keep whatever state they had.
            override fun onFailure(call: Call<Message>, t: Throwable) {
                pDialog!!.dismiss()
            }
        })
    }

    /**
     * This handler passes a push's "message_id" as marketId. MessageReceiver passes the same key
     * as the source user.
     */
    private fun initializeOneSignal() {
        OneSignal.startInit(this@Chat)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(false)
            .setNotificationReceivedHandler { notification ->
                val data = notification.payload.additionalData
                // optString returns an empty string for a missing key, so pushes without
                // "message_id" are ignored.
                if (data != null) {
                    val messageId = data.optString("message_id")
                    if (messageId != null && messageId.isNotEmpty()) {
                        fetchMessages(messageId.toInt(), 0)
                    }
                }
            }
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
            .unsubscribeWhenNotificationsAreDisabled(false).init()
    }

    /**
     * Inner so that onReceive can call this activity's fetchMessages.
     */
    inner class MessageReceiver : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            // The action check repeats the IntentFilter given at registration.
            if(intent.action == "pushNotification") {
                Log.d("Behzad", "Are")
                // The extra arrives as a string and is parsed to Int; marketId is 0 for these
                // fetches.
                fetchMessages(0, intent.getStringExtra("message_id").toInt())
            }
        }

    }
    companion object{
        /**
         * Written only by onCreate and onDestroy.
         */
        var isActive = false
    }
}
