/*
 * Builds a screen with two tabs, voice broadcast and text broadcast, shown through a pager whose
 * page follows the tab bar, and caches the media library's sound list fetched from the server.
 * init sets the title and exit button, fills the shared titles and fragments lists, then builds
 * the tab bar and the pager from those lists, and finally starts the media library request. Both
 * the tab navigator and the pager adapter read titles and fragments by the same index, so the
 * lists must be filled first and must stay the same length.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.google.gson.Gson
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.mvpmodule.broadcast.bean.MediaLibData
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.MusicBroadcastFragment
import com.branevia.futureclassroom.mvpmodule.broadcast.fragment.TextBroadcastFragment
import com.branevia.futureclassroom.mvpmodule.mine.MinePresenter
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.cache.SPCache
import com.branevia.futureclassroom.net.retrofit.http.ErrorToastObserver
import com.branevia.futureclassroom.net.retrofit.http.Retrofit
import com.branevia.futureclassroom.net.retrofit.http.RxHelper
import com.branevia.futureclassroom.widget.SwipeDisabledViewPager

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class CreatBroadcastTaskActivity : BaseActivity<MinePresenter>() {
    /**
     * The order matters: initTab and initViewPager dereference titles and fragments with !!, so
     * calling either before initViewData would throw a NullPointerException.
     */
    override fun init() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = this@CreatBroadcastTaskActivity.getText(R.string.creat_broadcast)
        val ivExit = findViewById<ImageView>(R.id.iv_exit)
        ivExit.setOnClickListener {
            finish()
        }
        initViewData()
        initTab()
        initViewPager()

        // 获取媒体库声音列表
        getMusicLibData()

    }

    /**
     * Parallel lists: index 0 is the voice broadcast title with MusicBroadcastFragment, and index
     * 1 is the text broadcast title with TextBroadcastFragment.
     */
    private var titles: List<String>? = null
    private var fragments: List<Fragment>? = null
    private fun initViewData() {
        titles = ArrayList()
        (titles as ArrayList<String>).add(this.getString(R.string.voice_broadcast))
        (titles as ArrayList<String>).add(this.getString(R.string.text_broadcast))
        fragments = ArrayList()
        (fragments as ArrayList<Fragment>).add(MusicBroadcastFragment())
        (fragments as ArrayList<Fragment>).add(TextBroadcastFragment())
    }

    private fun initTab() {
        val resources=this.resources
        val commonNavigator = CommonNavigator(this)
        // Adjust mode makes the titles divide the bar's width between them rather than scroll.
        commonNavigator.setAdjustMode(true)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Returns 0 while titles is still null, so the navigator shows no titles until the
                // list is filled.
                return if (titles == null) 0 else titles!!.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                // A NIGHT_MODE value of exactly 1 selects the night colour pair; any other value
                // uses the day colours.
                if (1 == SettingActivity.NIGHT_MODE){
                    colorTransitionPagerTitleView.normalColor =resources.getColor(R.color.colorIndicatorText_default_night)
                    colorTransitionPagerTitleView.selectedColor = resources.getColor(R.color.colorIndicatorText_select_night)

                }else{
                    colorTransitionPagerTitleView.normalColor =resources.getColor(R.color.colorIndicatorText_default)
                    colorTransitionPagerTitleView.selectedColor =resources.getColor(R.color.colorIndicatorText_select)
                }
                colorTransitionPagerTitleView.textSize = 16f
                colorTransitionPagerTitleView.text = titles!![index]
                // Tapping a title moves the pager to the same index; the pager is looked up by id
                // on each tap.
                colorTransitionPagerTitleView.setOnClickListener {
                    val mViewPager = findViewById<SwipeDisabledViewPager>(R.id.vp_content)
                    mViewPager.currentItem = index
                }
                return colorTransitionPagerTitleView
            }


            // The indicator line takes the night or day colour by the same NIGHT_MODE test used
            // for the titles.
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                if (1 == SettingActivity.NIGHT_MODE){
                    indicator.setColors(resources.getColor(R.color.colorIndicator_night))
                } else{
                    indicator.setColors( resources.getColor(R.color.colorIndicator))
                }
                // Its height comes from the dp_4 dimension resource, converted to pixels by
                // getDimension.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.lineHeight = resources.getDimension(R.dimen.dp_4)
                indicator.lineWidth = 10f
                return indicator
            }


        })
        val indicator = findViewById<MagicIndicator>(R.id.tl_content)
        indicator.navigator = commonNavigator
    }

    private fun initViewPager() {
        val viewPager = findViewById<SwipeDisabledViewPager>(R.id.vp_content)
        // Setting the limit to the fragment count (2 here) keeps every page loaded, so switching
        // tabs does not rebuild either fragment.
        viewPager.offscreenPageLimit = fragments!!.size
        viewPager.overScrollMode = View.OVER_SCROLL_NEVER
        // The adapter hands back the same fragment instances held in fragments, and its count and
        // page titles follow the same indexes as the tab navigator.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments!![position]
            }

            override fun getCount(): Int {
                return fragments!!.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles!![position]
            }
        }
        // Binding makes the indicator follow the pager's scrolling and selection, which together
        // with the title click listener keeps the tab bar and the pager in step.
        ViewPagerHelper.bind(findViewById(R.id.tl_content), findViewById(R.id.vp_content))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_creat_broadcast_task
    }

    override fun createPresent(): MinePresenter {
        TODO("not implemented")
    }
    /**
     * The request runs asynchronously through RxHelper.resultToData; on success the whole
     * MediaLibData is serialised with Gson and stored in SPCache under "musiclib_data", and
     * failures go to ErrorToastObserver.
     */
    private  fun getMusicLibData(): ArrayList<String> {
        val list = arrayListOf<String>()
        Retrofit.API.getMediaLibData().compose(RxHelper.resultToData())
            .subscribe(object : ErrorToastObserver<MediaLibData>() {
                override fun onSuccess(result: MediaLibData) {
                    SPCache.getInstance().putString("musiclib_data", Gson().toJson(result));
                }
            })
        return list
    }
}
