/*
 * Shows two child pages, a music library and a voice file list, in a ViewPager with a
 * MagicIndicator tab strip above it. onActivityCreated runs init, which fills the titles and
 * fragments first, then builds the indicator, then sets up the pager and binds the two views
 * together. CHANNELS and mFragments are parallel lists, so index i is both the title and the page
 * at position i. Colours and backgrounds come from SettingActivity.NIGHT_MODE: the value 0 selects
 * day resources, and any other value selects night resources.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.widget.ScaleTransitionPagerTitleView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * @desc 音乐广播碎片
 */
class MusicBroadcastFragment : Fragment() {

    /**
     * Null until initFragment runs; the pager adapter dereferences it with !!, so init must run
     * before paging starts.
     */
    private var mFragments: List<Fragment>? = null
    /**
     * Tab titles kept in the same order as mFragments; the adapters read the list's size and its
     * indexes.
     */
    var CHANNELS = ArrayList<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_broadcast, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here because every init step calls requireView, which needs the view that
        // onCreateView has already inflated.
        init()
    }

    fun init() {
        // Order matters: the fragments and titles must exist before the indicator adapter counts
        // CHANNELS and before initViewPager reads mFragments.
        initFragment()
        initMagicIndicator()
        initViewPager()

    }

    private fun initFragment() {
        // Cleared first so that running init again does not add duplicate titles.
        CHANNELS.clear()
        CHANNELS.add(getString(R.string.music_lib))
        CHANNELS.add(getString(R.string.voice_file))
        // A new list on each call, so fragments from an earlier init are not kept in it.
        mFragments = ArrayList()
        (mFragments as ArrayList<Fragment>).add(MusicLibChildFragment())
        (mFragments as ArrayList<Fragment>).add(MusicFileChildFragment())
    }

    private fun initMagicIndicator() {
        if (SettingActivity.NIGHT_MODE == 0) {
            requireView().findViewById<MagicIndicator>(R.id.magic_indicator_voice).setBackgroundResource(R.drawable.bg_round_indicator)
        } else {
            requireView().findViewById<MagicIndicator>(R.id.magic_indicator_voice).setBackgroundResource(R.drawable.bg_round_indicator_night)
        }
        val commonNavigator = CommonNavigator(activity)
        // Adjust mode spreads the titles across the full width, with each title's share taken from
        // getTitleWeight.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return CHANNELS.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = CHANNELS[index]
                simplePagerTitleView.textSize = 15f
                if (SettingActivity.NIGHT_MODE == 0) {
                    simplePagerTitleView.normalColor = resources.getColor(R.color.colorRoundIndicatorText_day_default)
                    simplePagerTitleView.selectedColor = resources.getColor(R.color.colorRoundIndicatorText_day_select)
                } else {
                    simplePagerTitleView.normalColor = resources.getColor(R.color.colorRoundIndicatorText_day_default_night)
                    simplePagerTitleView.selectedColor = resources.getColor(R.color.colorRoundIndicatorText_day_select_night)
                }

                // A tap only changes the pager page; the indicator follows through the
                // ViewPagerHelper binding.
                simplePagerTitleView.setOnClickListener { requireView().findViewById<ViewPager>(R.id.vp_container).currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                val mindicatorHeight = resources.getDimension(R.dimen.dp_38_5)
                val indicatorMarginTop = UIUtil.dip2px(context, 0.0).toFloat()
                // The margin is 0 dp, which converts to 0 px, so the line height equals the whole
                // dp_38_5 dimension and yOffset is 0.
                val indicatorHeight = mindicatorHeight - 2 * indicatorMarginTop
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(1.6f)
                indicator.lineHeight = indicatorHeight
                // A radius of half the height makes the line a pill with fully rounded ends.
                indicator.roundRadius = indicatorHeight / 2
                indicator.yOffset = indicatorMarginTop
                if (SettingActivity.NIGHT_MODE == 0) {
                    indicator.setColors(resources.getColor(R.color.colorRoundIndicator_default))
                } else {
                    indicator.setColors(resources.getColor(R.color.colorRoundIndicator_default_night))
                }
                return indicator
            }

            override fun getTitleWeight(context: Context, index: Int): Float {
                // Both pages get weight 1, so each title takes half the width; other indexes get
                // 0, but only two exist.
                return when (index) {
                    0 -> 1f
                    1 -> 1f
                    else -> 0f
                }
            }
        }
        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.magic_indicator_voice)
        magicIndicator.navigator = commonNavigator
    }

    private fun initViewPager() {
        //设置预加载个数
        requireView().findViewById<ViewPager>(R.id.vp_container).offscreenPageLimit = mFragments!!.size
        //去掉ViewPager 尽头拖动的渐变阴影
        requireView().findViewById<ViewPager>(R.id.vp_container).overScrollMode = View.OVER_SCROLL_NEVER
        // childFragmentManager makes the pages children of this fragment, so they follow this
        // fragment's lifecycle.
        requireView().findViewById<ViewPager>(R.id.vp_container).adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragments!![position]
            }

            override fun getCount(): Int {
                return mFragments!!.size
            }

            override fun getPageTitle(position: Int): CharSequence? {

                return CHANNELS[position]
            }
        }
        // Forwards the pager's scroll and selection events to the indicator so that the highlight
        // tracks swipes.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.magic_indicator_voice), requireView().findViewById<ViewPager>(R.id.vp_container))
    }

}
