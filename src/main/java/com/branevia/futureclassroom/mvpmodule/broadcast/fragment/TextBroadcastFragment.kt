/*
 * Hosts a two-page ViewPager, with text content and text file child fragments, under a
 * MagicIndicator tab strip whose colours follow SettingActivity.NIGHT_MODE. init runs three steps
 * in a fixed order. initFragment fills the CHANNELS titles and mFragments pages by matching index,
 * then initMagicIndicator builds a navigator that reads CHANNELS, and finally initViewPager sets
 * the pager adapter from mFragments. ViewPagerHelper.bind then forwards pager scroll and selection
 * to the indicator, so swiping and tapping keep the tab highlight and the page in step.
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class TextBroadcastFragment : Fragment() {

    /**
     * Tab titles; the navigator's count and each title view read this list, and position i must
     * match mFragments[i].
     */
    val CHANNELS = ArrayList<String>()
    private var mFragments: MutableList<Fragment>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_text_broadcast, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Running here means the layout from onCreateView exists, so every requireView() lookup in
        // init succeeds.
        init()
    }

    fun init() {
        // initFragment has to come first, because the other two steps read CHANNELS and
        // dereference mFragments with !!.
        initFragment()
        initMagicIndicator()
        initViewPager()
    }

    /**
     * Titles and fragments are added in the same order: index 0 is text content and index 1 is
     * text file. The indicator and the pager both look them up by position.
     */
    private fun initFragment() {
        // Clearing first stops a repeated init call from appending duplicate titles.
        CHANNELS.clear()
        CHANNELS.add(getString(R.string.text_content))
        CHANNELS.add(getString(R.string.text_file))
        mFragments = ArrayList()
        mFragments!!.add(TextContentChildFragment())
        mFragments!!.add(TextFileChildFragment())
    }

    private fun initMagicIndicator() {
        // A NIGHT_MODE value of 0 picks the day drawables and colours; every other value picks the
        // night set.
        if (SettingActivity.NIGHT_MODE == 0) {
            requireView().findViewById<MagicIndicator>(R.id.magic_indicator_text)
                .setBackgroundResource(R.drawable.bg_round_indicator)
        } else {
            requireView().findViewById<MagicIndicator>(R.id.magic_indicator_text)
                .setBackgroundResource(R.drawable.bg_round_indicator_night)
        }
        val commonNavigator = CommonNavigator(activity)
        // Adjust mode spreads the titles across the full width, sizing each one by getTitleWeight.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return CHANNELS.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView: SimplePagerTitleView = ScaleTransitionPagerTitleView(context)

                simplePagerTitleView.text = CHANNELS[index]
                simplePagerTitleView.textSize = 15f
                if (SettingActivity.NIGHT_MODE == 0) {
                    simplePagerTitleView.normalColor =
                        resources.getColor(R.color.colorRoundIndicatorText_day_default)
                    simplePagerTitleView.selectedColor =
                        resources.getColor(R.color.colorRoundIndicatorText_day_select)
                } else {
                    simplePagerTitleView.normalColor =
                        resources.getColor(R.color.colorRoundIndicatorText_day_default_night)
                    simplePagerTitleView.selectedColor =
                        resources.getColor(R.color.colorRoundIndicatorText_day_select_night)
                }
                simplePagerTitleView.setOnClickListener {
                    // Tapping a title only moves the pager; the indicator then follows through the
                    // binding made in initViewPager.
                    requireView().findViewById<ViewPager>(R.id.vp_container).currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                val indicatorHeight = resources.getDimension(R.dimen.dp_38_5)
                // dip2px of 0.0 gives 0, so lineHeight equals the full indicator height. For
                // example, 77 px of height gives a 77 px line with a 38.5 px radius, which makes a
                // pill filling the strip.
                val indicatorGap = UIUtil.dip2px(context, 0.0).toFloat()
                val lineHeight = indicatorHeight - 2 * indicatorGap
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(1.6f)
                indicator.lineHeight = lineHeight
                indicator.roundRadius = lineHeight / 2
                // With a zero gap, the line sits flush against the indicator's bottom edge.
                indicator.yOffset = indicatorGap
                if (SettingActivity.NIGHT_MODE == 0) {
                    indicator.setColors(resources.getColor(R.color.colorRoundIndicator_default))
                } else {
                    indicator.setColors(resources.getColor(R.color.colorRoundIndicator_default_night))
                }

                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                // Both tabs get weight 1 and so split the width in half; any further index would
                // get weight 0 and no width.
                if (index == 0 || index == 1) {
                    return 1f
                }
                return 0f
            }
        }
        val mMagicIndicator = requireView().findViewById<MagicIndicator>(R.id.magic_indicator_text)
        mMagicIndicator.navigator = commonNavigator
    }

    private fun initViewPager(){
        // The limit equals the page count, so both child fragments stay attached while the user
        // switches between them.
        requireView().findViewById<ViewPager>(R.id.vp_container).offscreenPageLimit = mFragments!!.size
        requireView().findViewById<ViewPager>(R.id.vp_container).overScrollMode = requireView().findViewById<ViewPager>(R.id.vp_container).overScrollMode
        // The adapter uses the child fragment manager, so the pages belong to this fragment. It
        // hands back the same instances held in mFragments.
        requireView().findViewById<ViewPager>(R.id.vp_container).adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(i: Int): Fragment {
                return mFragments!![i]
            }

            override fun getCount(): Int {
                return mFragments!!.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return CHANNELS[position]
            }
        }
        // Binding connects the pager's scroll callbacks to the indicator, so swipes move the
        // highlighted line and title.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.magic_indicator_text), requireView().findViewById<ViewPager>(R.id.vp_container))
    }
}
