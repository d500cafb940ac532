/*
 * Music broadcast page that shows two child pages, the music library and voice files, in a
 * ViewPager with a MagicIndicator tab strip above it. init runs after the layout exists and must
 * keep its order. initFragment fills the parallel lists CHANNELS and mFragments,
 * initMagicIndicator builds tabs from CHANNELS, and initViewPager builds the adapter from
 * mFragments and binds the two widgets. Tab index i and page index i must refer to the same entry
 * in both lists. Colours and backgrounds follow SettingActivity.NIGHT_MODE, where 0 selects the
 * day resources and any other value selects the night ones.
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
import com.branevia.futureclassroom.widget.ScaleTransitionPagerTitleView

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class MusicBroadcastFragment3_5 : Fragment() {
    /**
     * Tab titles; entry i labels page mFragments[i] and supplies the adapter's page title.
     */
    var CHANNELS: ArrayList<String?> = ArrayList()

    /**
     * Pages in the same order as CHANNELS.
     */
    private var mFragments: ArrayList<Fragment?> = ArrayList()

    /**
     * Created with this fragment, so a repeated init reuses the same two child instances.
     */
    private val musiclibchildfragment3_5 = MusicLibChildFragment3_5()
    private val musicFileChildFragment3_5 = MusicFileChildFragment3_5()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_voice_broadcast_3_5, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onCreateView, so every requireView() lookup in init finds
        // the inflated layout.
        init()
    }

    fun init() {
        initFragment()

        initMagicIndicator()
        initViewPager()
    }

    private fun initFragment() {
        // Clearing first keeps a repeated init from doubling the lists, which would give four tabs
        // instead of two.
        CHANNELS.clear()
        mFragments.clear()
        CHANNELS.add(getString(R.string.music_lib))
        CHANNELS.add(getString(R.string.voice_file))

        mFragments.add(musiclibchildfragment3_5)
        mFragments.add(musicFileChildFragment3_5)

    }


    private fun initMagicIndicator() {
        if (SettingActivity.NIGHT_MODE == 0) {
            requireView().findViewById<MagicIndicator>(R.id.magic_indicator_voice)
                .setBackgroundResource(R.drawable.bg_round_indicator);
        } else {
            requireView().findViewById<MagicIndicator>(R.id.magic_indicator_voice)
                .setBackgroundResource(R.drawable.bg_round_indicator_night);
        }
        val commonNavigator = CommonNavigator(activity)
        // Adjust mode spreads the titles across the whole strip, with each tab's share set by
        // getTitleWeight.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return CHANNELS.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                // Declared as the interface type, so each setter below needs a cast to
                // ScaleTransitionPagerTitleView.
                val simplePagerTitleView: IPagerTitleView = ScaleTransitionPagerTitleView(context)
                (simplePagerTitleView as ScaleTransitionPagerTitleView).text = CHANNELS[index]

                (simplePagerTitleView as ScaleTransitionPagerTitleView).textSize = 15f
                if (SettingActivity.NIGHT_MODE == 0) {
                    (simplePagerTitleView as ScaleTransitionPagerTitleView).setNormalColor(
                        resources.getColor(
                            R.color
                                .colorRoundIndicatorText_day_default
                        )
                    )
                    (simplePagerTitleView as ScaleTransitionPagerTitleView).setSelectedColor(
                        resources.getColor(
                            R.color
                                .colorRoundIndicatorText_day_select
                        )
                    )
                } else {
                    (simplePagerTitleView as ScaleTransitionPagerTitleView).setNormalColor(
                        resources.getColor(
                            R.color
                                .colorRoundIndicatorText_day_default_night
                        )
                    )
                    (simplePagerTitleView as ScaleTransitionPagerTitleView).setSelectedColor(
                        resources.getColor(
                            R.color
                                .colorRoundIndicatorText_day_select_night
                        )
                    )
                }
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tapping tab i selects page i, which works only while CHANNELS and
                        // mFragments stay in the same order.
                        requireView().findViewById<ViewPager>(R.id.vp_container)
                            .currentItem = index

                    }

                })

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)

                // dip2px(0.0) is 0, so the line height equals the full dp_38_5 dimension and
                // yOffset below is 0.
                val magicIndicator_height =
                    resources.getDimension(R.dimen.dp_38_5) - UIUtil.dip2px(context, 0.0) * 2f

                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(1.6f)
                indicator.lineHeight = magicIndicator_height
                // Half the height gives fully rounded ends, e.g. a 77 px line gets a 38.5 px
                // radius.
                indicator.roundRadius = magicIndicator_height / 2f
                indicator.yOffset = UIUtil.dip2px(context, 0.0).toFloat()
                if (SettingActivity.NIGHT_MODE == 0) {
                    indicator.setColors(resources.getColor(R.color.colorRoundIndicator_default))
                } else {
                    indicator.setColors(resources.getColor(R.color.colorRoundIndicator_default_night))
                }
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {

                // The two existing tabs each get weight 1 and split the width equally; any further
                // index would get no width.
                return when (index) {
                    0, 1 -> {
                        1f
                    }
                    else -> {
                        0f
                    }
                }
            }
        }

        requireView().findViewById<MagicIndicator>(R.id.magic_indicator_voice)
            .navigator = commonNavigator

    }

    private fun initViewPager() {

        // A limit equal to the page count (2) keeps both child pages alive while switching.
        requireView().findViewById<ViewPager>(R.id.vp_container).offscreenPageLimit =
            mFragments.size
        requireView().findViewById<ViewPager>(R.id.vp_container).overScrollMode =
            ViewPager.OVER_SCROLL_NEVER
        requireView().findViewById<ViewPager>(R.id.vp_container).adapter =
            object : FragmentPagerAdapter(childFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    // Both entries are filled with non-null instances in initFragment, so the !!
                    // holds.
                    return mFragments[position]!!
                }


                override fun getCount(): Int {
                    return mFragments.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return CHANNELS[position]
                }
            }
        // Binding forwards page scrolls and selections to the indicator, so the strip follows
        // swipes; tab taps drive the pager through the click listener above.
        ViewPagerHelper.bind(
            requireView().findViewById<MagicIndicator>(R.id.magic_indicator_voice),
            requireView().findViewById<ViewPager>(R.id.vp_container)
        )

    }


}
