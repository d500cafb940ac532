/*
 * Builds a screen with two tabs: a strip of tab titles above a ViewPager that holds the
 * text-content and text-file child fragments. onActivityCreated calls
 * IpWebSocketTool.getTTSEngineInfo and then init. init fills CHANNELS and mFragments before the
 * title adapter and the pager adapter read them by index, so position i in CHANNELS must title
 * position i in mFragments. Backgrounds, title colors and the indicator color come from
 * SettingActivity.NIGHT_MODE: 0 selects the day resources and any other value selects the night
 * ones. ViewPagerHelper links the strip to the pager, and clicking a title jumps the pager to that
 * index.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.fragment.server3_5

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
import com.branevia.futureclassroom.net.websocket.broadcast.IpWebSocketTool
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
 * 3.5 文本播放界面
 */
class TextBroadcastFragment3_5 : Fragment() {
    /**
     * Tab titles, read by index by both adapters; entry i labels mFragments[i].
     */
    var CHANNELS = ArrayList<String>()
    private var mFragments = ArrayList<Fragment>()

    /**
     * Both child fragments are created once per parent. initFragment adds these same instances on
     * every call, so calling init again never makes new pages.
     */
    private val textcontentchildfragment35 = TextContentChildFragment3_5()
    private val textfilechildfragment35 = TextFileChildFragment3_5()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_text_broadcast_3_5, container, false)
    }

    /**
     * This runs after onCreateView has returned the inflated layout, so requireView and the
     * findViewById lookups in init can succeed here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        IpWebSocketTool.getTTSEngineInfo()
        init()
    }

    /**
     * The order is required: initFragment must fill the lists first, because the navigator and
     * pager adapters take their counts and items from them.
     */
    fun init() {
        initFragment()
        initMagicIndicator()
        initViewPager()
    }

    /**
     * 初始化碎片
     */
    private fun initFragment() {
        // Clearing first makes init repeatable; without it a second call would double the titles
        // and pages, for example from 2 to 4.
        CHANNELS.clear()
        mFragments.clear()
        CHANNELS.add(getString(R.string.text_content))
        CHANNELS.add(getString(R.string.text_file))
        mFragments.add(textcontentchildfragment35)
        mFragments.add(textfilechildfragment35)
    }

    /**
     * 初始化标签
     */
    private fun initMagicIndicator() {
        // A NIGHT_MODE of 0 means day; every other value falls through to the night drawable.
        if (SettingActivity.NIGHT_MODE == 0) {
            requireView().findViewById<MagicIndicator>(R.id.magic_indicator_text)
                .setBackgroundResource(R.drawable.bg_round_indicator)
        } else {
            requireView().findViewById<MagicIndicator>(R.id.magic_indicator_text)
                .setBackgroundResource(R.drawable.bg_round_indicator_night)
        }

        val magicIndicator =
            requireView().findViewById<MagicIndicator>(com.branevia.futureclassroom.R.id.magic_indicator_text)
        val commonNavigator = CommonNavigator(activity)
        // In adjust mode the titles share the full strip width according to getTitleWeight,
        // instead of scrolling.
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
                    simplePagerTitleView.normalColor =
                        resources.getColor(com.branevia.futureclassroom.R.color.colorRoundIndicatorText_day_default)
                    simplePagerTitleView.selectedColor =
                        resources.getColor(com.branevia.futureclassroom.R.color.colorRoundIndicatorText_day_select)
                } else {
                    simplePagerTitleView.normalColor =
                        resources.getColor(com.branevia.futureclassroom.R.color.colorRoundIndicatorText_day_default_night)
                    simplePagerTitleView.selectedColor =
                        resources.getColor(com.branevia.futureclassroom.R.color.colorRoundIndicatorText_day_select_night)
                }
                // Each click looks up vp_container again and jumps the pager to this title's
                // index; the indicator then follows through the ViewPagerHelper binding.
                simplePagerTitleView.setOnClickListener {
                    val onPageChangeListener: ViewPager =
                        requireView().findViewById(com.branevia.futureclassroom.R.id.vp_container)
                    onPageChangeListener.currentItem = index
                }
                return simplePagerTitleView
            }

            // yOffset is dip2px of 0.0, which is 0, so lineHeight equals the whole dp_38_5 height.
            // A radius of half that height rounds the ends into a pill shape behind the selected
            // title. For example, a 77px height gives a 77px line with a 38.5px radius.
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                val navigatorHeight = resources.getDimension(R.dimen.dp_38_5)
                val yOffset = UIUtil.dip2px(context, 0.0).toFloat()
                val lineHeight = navigatorHeight - 2 * yOffset
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(1.6f)
                indicator.lineHeight = lineHeight
                indicator.roundRadius = lineHeight / 2
                indicator.yOffset = yOffset
                if (SettingActivity.NIGHT_MODE == 0) {
                    indicator.setColors(resources.getColor(R.color.colorRoundIndicator_default))
                } else {
                    indicator.setColors(resources.getColor(R.color.colorRoundIndicator_default_night))
                }
                return indicator
            }

            // With the two titles in CHANNELS, each gets weight 1, so each takes half the strip.
            // Any title past index 1 would get weight 0.
            override fun getTitleWeight(context: Context, index: Int): Float {
                //   前两个页面的宽度权重设为1，其余页面的宽度权重设为0
                return when (index) {
                    0 -> 1.0f
                    1 -> 1.0f
                    else -> 0.0f
                }
            }

        }
        magicIndicator.navigator = commonNavigator
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        val onPageChangeListener: ViewPager =
            requireView().findViewById(com.branevia.futureclassroom.R.id.vp_container)
        onPageChangeListener.apply {
            // The limit equals the page count, so with two pages the other page is never destroyed
            // while you swipe.
            offscreenPageLimit = mFragments.size
            overScrollMode = View.OVER_SCROLL_NEVER
            // childFragmentManager makes this fragment the owner of the nested pages. getItem
            // returns the prebuilt instances rather than creating new ones.
            adapter = object : FragmentPagerAdapter(childFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return mFragments[position]
                }

                override fun getCount(): Int {
                    return mFragments.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return CHANNELS[position]
                }
            }
        }
        // Binding happens after the adapter is set, so page scroll and selection events move the
        // title strip's indicator.
        ViewPagerHelper.bind(
            requireView().findViewById(com.branevia.futureclassroom.R.id.magic_indicator_text),
            requireView().findViewById(com.branevia.futureclassroom.R.id.vp_container)
        )
    }
}
