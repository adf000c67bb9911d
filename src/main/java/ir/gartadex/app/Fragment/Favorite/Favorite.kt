/*
 * Sets up a two-page tabbed favorites screen. Once the view exists it fills a pager adapter with a
 * Market page and a Product page, attaches it to the ViewPager, binds the TabLayout to that pager,
 * colours the tabs and sets the app font on the tab titles. The inner adapter keeps pages and
 * titles in two parallel lists, filled in call order, so one index picks both a page and its
 * title.
 */
package ir.gartadex.app.Fragment.Favorite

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

import ir.gartadex.app.Helper.Fonts
import ir.gartadex.app.R

class Favorite : Fragment() {

    /**
     * Returns a new Favorite carrying an empty argument Bundle; because it is an instance method,
     * the caller needs an existing Favorite to reach it.
     */
    fun newInstance(): Favorite {
        var fragment = Favorite();
        var args = Bundle();
        fragment.setArguments(args);
        return fragment
    }
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):View?{
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view:View = inflater.inflate(R.layout.activity_favorite,container,false);

        return view;
    }
    override fun onViewCreated(view:View,savedInstanceState:Bundle?){
        super.onViewCreated(view,savedInstanceState)
        // The child fragment manager nests the pages' lifecycle inside this fragment rather than
        // the activity.
        val adapter = ViewPagerAdapter(getChildFragmentManager())

        // The order of the addFragment calls sets the page order, so Market is page 0 and Product
        // is page 1.
        adapter.addFragment(Market().newInstance(), "فروشگاه ها")
        adapter.addFragment(Product().newInstance(), "محصولات")
        requireView().findViewById<ViewPager>(R.id.viewpager).setAdapter(adapter)
        // With two pages, a limit of 2 keeps both built while the user switches tabs, so neither
        // reloads its list on every swipe.
        requireView().findViewById<ViewPager>(R.id.viewpager).setOffscreenPageLimit(2)

        // setupWithViewPager creates the tabs from the adapter's getPageTitle values, so it has to
        // run after setAdapter.
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
        requireView().findViewById<TabLayout>(R.id.tabs).setTabTextColors(resources.getColor(R.color.white), resources.getColor(R.color.colorAccent));
        requireView().findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(resources.getColor(R.color.colorAccent));
        // Apply the app font to every tab title
        val tabsGroup = requireView().findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup
        // The casts expect the TabLayout's first child to be a ViewGroup holding one ViewGroup per
        // tab. Only TextView children of each tab get the font.
        for (j in 0 until tabsGroup.childCount) {
            val tabViewGroup = tabsGroup.getChildAt(j) as ViewGroup
            val tabsCount = tabViewGroup.childCount
            (0..tabsCount - 1).map { tabViewGroup.getChildAt(it) }
                .filterIsInstance<TextView>()
                .forEach { it.setTypeface(Fonts.getFont(requireContext()), Typeface.NORMAL); }
        }
        
    }

    /**
     * Serves pages by position from mFragmentList, and getCount is that list's size.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment = mFragmentList[position]

        override fun getCount(): Int = mFragmentList.size

        /**
         * Appending to both lists together keeps index i pointing at the same page in each list.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? = mFragmentTitleList[position]
    }
}
