/*
 * Shows a market's description and contact details and makes the phones, website and telegram
 * entries tappable. Every value is put into the arguments by newInstance under a fixed key and
 * read back by onViewCreated under the same key, so the two lists of keys must stay in step.
 * Tapping a phone opens the dialer with the number filled in, and tapping a link hands its text to
 * any app that can view it. Nothing here is fetched from the network; the page only renders what
 * it was given.
 */
package ir.gartadex.app.Fragment.MarketProfile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import ir.gartadex.app.R

class Intro : Fragment() {
    private var manager: FragmentManager? = null
    fun getManager(): FragmentManager = manager!!



    /**
     * All seven values may be null. A null is stored as an absent string, and the views later show
     * it as empty text or, for phone2, hide it.
     */
    fun newInstance(intro : String?, group: String? , phone1: String?,phone2:String?,website:String?,telegram:String?,address:String?): Intro {
        val args = Bundle()
        args.putString("desc",intro)
        args.putString("phone1",phone1)
        args.putString("phone2",phone2)
        args.putString("group",group)
        args.putString("address",address)
        args.putString("telegram",telegram)
        args.putString("website",website)
        val fragment = Intro()
        fragment.arguments = args
        return fragment
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tab_market_intro, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // "desc" holds HTML, so it is rendered through Html.fromHtml rather than set as plain
        // text; a market without one shows none.
        getView().findViewById<TextView>(R.id.introDesc).text = Html.fromHtml(arguments?.getString("desc") ?: "")
        // The group is placed into a fixed label through a string template rather than set as
        // plain text.
        getView().findViewById<TextView>(R.id.group).text = "دسته بندی: ${arguments?.getString("group")}"
        getView().findViewById<TextView>(R.id.introPhone1).setText(arguments?.getString("phone1"))
        // The second phone number is hidden when it is missing
        if (arguments?.getString("phone2")==null)
            getView().findViewById<TextView>(R.id.introPhone2).visibility=View.GONE
        getView().findViewById<TextView>(R.id.introPhone2).setText(arguments?.getString("phone2"))
        getView().findViewById<TextView>(R.id.introWebsite).setText(arguments?.getString("website"))
        getView().findViewById<TextView>(R.id.introAddress).setText(arguments?.getString("address"))
        getView().findViewById<TextView>(R.id.introTelegram).setText(arguments?.getString("telegram"))
        // The handler reads the number from the view rather than from the arguments, so it dials
        // exactly what is shown. Uri.fromParts puts the number in as the tel URI's scheme-specific
        // part, and ACTION_DIAL only fills in the dialer without placing a call.
        getView().findViewById<TextView>(R.id.introPhone1).setOnClickListener {
            val address = getView().findViewById<TextView>(R.id.introPhone1).text.toString()
            val intent = Intent(Intent.ACTION_DIAL)
            val uri = Uri.fromParts("tel", address, null)
            intent.data = uri
            startActivity(intent)
        }
        // This mirrors the first phone. When the view is GONE it cannot be tapped, so this handler
        // only runs when a second number exists.
        getView().findViewById<TextView>(R.id.introPhone2).setOnClickListener {
            val address = getView().findViewById<TextView>(R.id.introPhone2).text.toString()
            val intent = Intent(Intent.ACTION_DIAL)
            val uri = Uri.fromParts("tel", address, null)
            intent.data = uri
            startActivity(intent)
        }
        // The shown text is parsed as a URI exactly as it stands. No scheme or prefix is added
        // before it is opened; text that no app opens, such as one without a scheme, is reported.
        getView().findViewById<TextView>(R.id.introTelegram).setOnClickListener {

            val string = getView().findViewById<TextView>(R.id.introTelegram).text.toString()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(string))
            try {
                startActivity(browserIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "برنامه ای برای باز کردن این آدرس یافت نشد", Toast.LENGTH_LONG).show()
            }
        }
        // The website follows the same rule as the telegram entry above: its shown text is opened
        // as a URI, and a missing handler is reported with a toast.
        getView().findViewById<TextView>(R.id.introWebsite).setOnClickListener {

            val string = getView().findViewById<TextView>(R.id.introWebsite).text.toString()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(string))
            try {
                startActivity(browserIntent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "برنامه ای برای باز کردن این آدرس یافت نشد", Toast.LENGTH_LONG).show()
            }
        }

    }

}
