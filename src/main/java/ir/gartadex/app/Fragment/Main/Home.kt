/*
 * Shows a tabbed screen with one tab and one swipeable page for each group returned by the groups
 * request. The view is inflated at once, and the request runs asynchronously. When its reply
 * arrives, the callback builds a Market page for each group through Market().newInstance and
 * collects them in the inner ViewPagerAdapter. It then attaches that adapter to the pager, links
 * the tab strip to the pager, and applies colours and the app font to the tabs. Every widget is
 * looked up again through getView() on each use, so the callback has to check first that the view
 * still exists.
 */
package ir.gartadex.app.Fragment.Main

import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import ir.gartadex.app.Helper.Fonts
import ir.gartadex.app.R
import ir.gartadex.app.WebService.ApiClient
import ir.gartadex.app.WebService.ApiInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Home : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.fragment_home, container, false)

        // The service proxy comes from the shared Retrofit client, and enqueue runs the request in
        // the background, reporting the result through this callback.
        val ai: ApiInterface = ApiClient.client.create(ApiInterface::class.java)
        ai.getGroups().enqueue(object : Callback<ir.gartadex.app.Model.Group.Group> {
            override fun onFailure(call: Call<ir.gartadex.app.Model.Group.Group>?, t: Throwable?) {
                // A failure after the view is gone shows nothing; otherwise a fixed message
                // appears as a long toast.
                if (getView() == null) return
                Toast.makeText(context, "خطا در برقراری ارتباط", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<ir.gartadex.app.Model.Group.Group>?, response: Response<ir.gartadex.app.Model.Group.Group>?) {
                // A reply for a page whose view is gone has nothing to show.
                if (getView() == null) return
                // Tabs and pages are built only for a non-empty group list. An empty or missing
                // list leaves the tab strip and pager as inflated.
                if ((response!!.body()?.results?.size ?: 0) > 0) {
                    // The child fragment manager nests the group pages inside this fragment, so
                    // they are created and destroyed along with it.
                    val adapter: ViewPagerAdapter = ViewPagerAdapter(childFragmentManager)
                    response.body()!!.results.forEach {
                        getView()!!.findViewById<TabLayout>(R.id.tabs).addTab(getView()!!.findViewById<TabLayout>(R.id.tabs).newTab().setText(it.groupName))
                        // The Market made here is only used to call newInstance; the page added is
                        // the new instance it returns, carrying that group's id and name. A group
                        // with a null name throws at groupName!!.
                        adapter.addFrag(Market().newInstance(it.id, it.groupName!!), it.groupName!!)
                    }
                    getView()!!.findViewById<ViewPager>(R.id.viewpager).adapter = adapter
                    // The limit equals the number of groups. With 4 groups the pager keeps up to 4
                    // pages alive on each side of the current one, so every page stays created and
                    // its own detail request is not repeated on swipe.
                    getView()!!.findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = response.body()?.results!!.size
                    // Linking makes tab selection and swiping follow each other, and the tab
                    // titles come from the adapter's getPageTitle.
                    getView()!!.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(getView()!!.findViewById<ViewPager>(R.id.viewpager))

                    // The strip gets the primary colour, the tab text is white when unselected and
                    // accent when selected, and the indicator uses the accent colour.
                    getView()!!.findViewById<TabLayout>(R.id.tabs).setBackgroundColor(resources.getColor(R.color.colorPrimary))
                    getView()!!.findViewById<TabLayout>(R.id.tabs).setTabTextColors(resources.getColor(R.color.white), resources.getColor(R.color.colorAccent))
                    getView()!!.findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(resources.getColor(R.color.colorAccent))
                    adapter.notifyDataSetChanged()

                    // Apply the custom font to the text of every tab
                    val tabLayout: ViewGroup = getView()!!.findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup
                    // The font walk runs after the tabs are linked to the pager, so it reaches the
                    // tab views actually displayed; it goes two levels deep and changes only
                    // TextView children.
                    for (i in 0 until tabLayout.childCount) {
                        val tab = tabLayout.getChildAt(i) as ViewGroup
                        for (j in 0 until tab.childCount) {
                            val tabViewChild = tab.getChildAt(j)
                            if (tabViewChild is TextView) {
                                tabViewChild.setTypeface(Fonts.getFont(this@Home.context!!), Typeface.NORMAL)
                            }
                        }
                    }
                }
            }
        })

        return view
    }

    /**
     * Pages and titles are kept in two parallel lists, where index i in both refers to the same
     * page.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Adding the fragment and its title together keeps both lists the same length, so getItem
         * and getPageTitle always agree for a position.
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
