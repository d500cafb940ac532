/*
 * Shows two tabs, on-demand video and live broadcast, as child fragments in a pager with a
 * MagicIndicator tab bar above it. onActivityCreated fills the shared titles and fragments lists,
 * builds the tab navigator on view_indicator, and then sets up vp_content and binds the two
 * together. Colors depend on SettingActivity.NIGHT_MODE: they are chosen when tab views are built,
 * and chosen again in onResume so a mode change made elsewhere shows on return. The
 * start-broadcast button is hidden, but its click still opens LiveBroadcastActivity when
 * permissions allow.
 */
package com.branevia.futureclassroom.mvpmodule.videoservices

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.permission.PermissionHelper
import com.branevia.futureclassroom.mvpmodule.videoservices.livebroadcast.LiveBroadcastChildFragment
import com.branevia.futureclassroom.mvpmodule.videoservices.startbroadcast.LiveBroadcastActivity
import com.branevia.futureclassroom.mvpmodule.videoservices.video.VideoChildFragment

import kotlinx.android.synthetic.main.fragment_video_services.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

//直播与点播 碎片化

class VideoServicesFragment : Fragment() {

    /**
     * titles and fragments are parallel by index: 0 is the on-demand tab and 1 the live tab. Both
     * adapters index them with !!, so they must be filled before either adapter is queried.
     */
    var titles: List<String>? = null
    private var fragments: List<Fragment>? = null
    /**
     * Overwritten on each getTitleView call, so after the bar is built it refers only to the last
     * tab's title view.
     */
    var indicatorTv: ColorTransitionPagerTitleView? = null
    var indicatorLine: LinePagerIndicator? = null


    /**
     * The synthetic references such as tvStartBroadcast and vp_content resolve against this
     * inflated view, so they are used only from onActivityCreated onward.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_video_services, container, false)


    /**
     * The order matters. The navigator and pager adapters read the lists from initData, and
     * ViewPagerHelper.bind wires view_indicator, which initTab has already given its navigator.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initTab()
        initViewPager()
    }

    //初始化数据
    private fun initData() {
        titles = ArrayList()
        (titles as ArrayList<String>).add(getString(R.string.video_text))//第一个是点播视频
        (titles as ArrayList<String>).add(getString(R.string.live_broadcast))//第二个是直播视频

        // A fresh list of fragment instances is built on each call. FragmentPagerAdapter only asks
        // getItem for a position when no fragment for it is already attached to
        // childFragmentManager.
        fragments = ArrayList()
        (fragments as ArrayList<Fragment>).add(VideoChildFragment())
        (fragments as ArrayList<Fragment>).add(LiveBroadcastChildFragment())

        //开始直播
        tvStartBroadcast.visibility = View.GONE

        tvStartBroadcast.setOnClickListener {

            // LiveBroadcastActivity starts only when all four permissions are already held;
            // otherwise this listener does nothing. activity!! throws if the fragment is no longer
            // attached.
            if (PermissionHelper.isHasPermissions(activity!!, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
                startActivity(Intent(context, LiveBroadcastActivity::class.java))


        }

    }

    //初始化指示器
    private fun initTab() {
        val commonNavigator = CommonNavigator(activity)
        //自适应大小模式
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // With titles null the bar has no tabs; after initData it has two.
            override fun getCount(): Int = if (null == titles) 0 else titles!!.size//动态设置title的个数

            override fun getIndicator(context: Context): IPagerIndicator {
                indicatorLine = LinePagerIndicator(context)
                //线的模式
                indicatorLine!!.mode = LinePagerIndicator.MODE_EXACTLY//固定宽度模式
                // This also sets the whole tab bar's background, so the background follows the
                // night-mode setting in effect when the indicator is built.
                if (SettingActivity.NIGHT_MODE == 1) {
                    view_indicator.setBackgroundResource(R.color.colorResourceTitleBg_night)
                    indicatorLine!!.setColors(resources.getColor(R.color.colorResourceTitleHasCheck_night))//设置颜色
                } else {
                    view_indicator.setBackgroundResource(R.color.colorResourceTitleBg)
                    indicatorLine!!.setColors(resources.getColor(R.color.colorIndicator))//设置颜色
                }
                //线的高
                indicatorLine!!.lineHeight = resources.getDimension(R.dimen.dp_2)
                //线的宽度
                indicatorLine!!.lineWidth = 120f
                return indicatorLine as LinePagerIndicator
            }

            //设置title语言和颜色等
            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                indicatorTv = ColorTransitionPagerTitleView(context)
                if (SettingActivity.NIGHT_MODE == 1) {
                    //未被选择的颜色
                    indicatorTv!!.normalColor = resources.getColor(R.color.colorIndicatorText_default)
                    //已经被选中的颜色
                    indicatorTv!!.selectedColor = resources.getColor(R.color.colorResourceTitleHasCheck_night)
                } else {
                    //未被选择的颜色
                    indicatorTv!!.normalColor = resources.getColor(R.color.colorIndicatorText_default)
                    //已经被选中的颜色
                    indicatorTv!!.selectedColor = resources.getColor(R.color.colorIndicatorText_select)
                }
                //设置字号
                indicatorTv!!.textSize = 16f
                // index runs from 0 until getCount(), which is titles.size, so titles is non-null
                // and in range here.
                indicatorTv!!.text = titles!![index]
                indicatorTv!!.setOnClickListener {

                    // A tap on a title switches the page directly; the indicator is updated
                    // through the binding made in initViewPager.
                    vp_content.currentItem = index
                }
                return indicatorTv
            }
        }
        view_indicator.navigator = commonNavigator
    }

    /**
     * The indicatorLine field holds only the most recently built indicator line; the title
     * recoloring reaches every tab's title through the navigator. indicatorLine is dereferenced
     * with !!, so getIndicator must have run before this.
     */
    override fun onResume() {
        super.onResume()
        // This cast relies on initTab having set a CommonNavigator, which happens in
        // onActivityCreated before the fragment resumes.
        val navigator = view_indicator.navigator as CommonNavigator
        for (i in 0 until navigator.adapter.count) {
            // These are the views returned by getTitleView, so the cast holds. Updating each one
            // here recolors every tab, not just the one held in indicatorTv.
            val tv = navigator.getPagerTitleView(i) as ColorTransitionPagerTitleView
            //未被选择的颜色
            if (SettingActivity.NIGHT_MODE == 1) {
                tv.normalColor = resources.getColor(R.color.colorIndicatorText_default)
                //已经被选中的颜色
                tv.selectedColor = resources.getColor(R.color.colorResourceTitleHasCheck_night)
            } else {
                //未被选择的颜色
                tv.normalColor = resources.getColor(R.color.colorIndicatorText_default)
                //已经被选中的颜色
                tv.selectedColor = resources.getColor(R.color.colorIndicatorText_select)
            }
        }
        //hasCheckedColor
        if (SettingActivity.NIGHT_MODE == 1) {
            view_indicator.setBackgroundResource(R.color.colorResourceTitleBg_night)
            indicatorLine!!.setColors(resources.getColor(R.color.colorResourceTitleHasCheck_night))//设置颜色
        } else {
            view_indicator.setBackgroundResource(R.color.colorResourceTitleBg)
            indicatorLine!!.setColors(resources.getColor(R.color.colorIndicator))//设置颜色
        }
    }

    //ViewPager
    private fun initViewPager() {

        // With the limit equal to the page count (2), both child fragments stay alive when the
        // other tab is shown.
        vp_content.offscreenPageLimit = fragments!!.size

        vp_content.enabledScroll = false
        vp_content.overScrollMode = vp_content.overScrollMode
        vp_content.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            // Returns the prebuilt instance at that position rather than creating a new one.
            override fun getItem(position: Int): Fragment = fragments!![position]

            override fun getCount(): Int = fragments!!.size

            override fun getPageTitle(position: Int): CharSequence? = titles!![position]
        }
        // Forwards the pager's scroll and selection events to view_indicator, so the line and
        // title colors follow the current page.
        ViewPagerHelper.bind(view_indicator, vp_content)
    }

}
