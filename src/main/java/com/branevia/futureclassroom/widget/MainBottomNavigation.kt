/*
 * A bottom navigation bar of four tab TextViews inflated from a layout, with one selected index
 * held in position (0 head, 1 video, 2 resource, 3 nine). A click sets position,
 * refreshContentFragment marks only that tab as selected, and the listener gets the index. The
 * video and resource tabs first ask VersionControl.getRegisterInfo and switch only when it reports
 * true; otherwise they show a toast. The top bar colour comes from the ntTopBarColor attribute and
 * is applied again on each skin change through applySkin.
 */
package com.branevia.futureclassroom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.VersionControl
import com.branevia.futureclassroom.utils.ToastUtil

import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatHelper
import skin.support.widget.SkinCompatSupportable

class MainBottomNavigation : LinearLayout, SkinCompatSupportable, View.OnClickListener {

    /**
     * Colour resource for the llHead background; 0 means no colour is set.
     */
    private var mTvColorResId: Int = 0

    /**
     * Index into mMainNavigation, so it must follow the order in which the tabs are added below.
     */
    private var position = 0

    private val mMainNavigation = mutableListOf<TextView>()

    private var mNavigationSelectedListener: NavigationSelectedListener? = null

    constructor(context: Context) : super(context) {
        initData(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initData(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initData(context, attrs)
    }

    private fun initData(context: Context, attr: AttributeSet?) {
        if (attr != null) {
            // Runs only when attributes are given, so a view built with the one-argument
            // constructor keeps id 0 and never gets a bar colour.
            var ta = context.obtainStyledAttributes(attr, R.styleable.NavigationTab, 0, 0)
            mTvColorResId = ta.getResourceId(R.styleable.NavigationTab_ntTopBarColor, 0)

            //调换主题颜色
            ta.recycle()
        }

        // Inflates the layout into this view, which lets the findViewById calls below find the
        // tabs as children.
        LayoutInflater.from(context).inflate(R.layout.widget_main_navigation, this)
        applyTopBarBackgroundColor()

        // Each constructor runs initData once.
        // Clearing here keeps exactly four tabs in the list.
        mMainNavigation.clear()

		//首页
		(findViewById<TextView>(R.id.navHead)).apply {
            setOnClickListener(this@MainBottomNavigation)
            mMainNavigation.add(this)
        }

		//我的视频
		(findViewById<TextView>(R.id.navVideo)).apply {
            setOnClickListener(this@MainBottomNavigation)
            mMainNavigation.add(this)
        }

		//同步资源
		(findViewById<TextView>(R.id.navResource)).apply {
            setOnClickListener(this@MainBottomNavigation)
            mMainNavigation.add(this)
        }

		//九宫格首页
		(findViewById<TextView>(R.id.navNine)).apply {
            setOnClickListener(this@MainBottomNavigation)
            mMainNavigation.add(this)
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.navVideo,
            R.id.navResource -> {
                // Position, highlight and listener are updated only inside this callback, and only
                // when it reports true; the clicked tab stays unselected otherwise.
                VersionControl.getRegisterInfo {
                    if (it) {
                        position = if (v.id == R.id.navVideo)
                            1
                        else
                            2

                        refreshContentFragment()
                        mNavigationSelectedListener?.onNavigationSelect(position)
                    } else {
                        ToastUtil.show(R.string.toast_app_type)
                    }
                }
            }
            R.id.navHead,
            R.id.navNine -> {
				position = if (v.id == R.id.navHead) 0
				else
				{ 3 }

                refreshContentFragment()
                mNavigationSelectedListener?.onNavigationSelect(position)
            }
        }
    }

    private fun applyTopBarBackgroundColor() {
        // The checked id is stored back, and a result of 0 skips the colour.
        mTvColorResId = SkinCompatHelper.checkResourceId(mTvColorResId)
        if (mTvColorResId != 0) {
            val color = SkinCompatResources.getColor(context, mTvColorResId)
            findViewById<LinearLayout>(R.id.llHead).setBackgroundColor(color)
        }
    }

    private fun refreshContentFragment() {
		val size = mMainNavigation.size
		// With position 2, tabs 0, 1 and 3 are deselected and tab 2 is selected; any position
		// outside 0 to 3 leaves every tab deselected.
		for (i in 0 until size) {
			mMainNavigation[i].isSelected = (i == position)
		}
    }

    /**
     * Has no range check, does not notify the listener, and always returns true.
     */
    fun setSelect(position: Int):Boolean {
        this.position = position
        refreshContentFragment()
		return true
    }

    fun isSelected(position: Int):Boolean {
        // Only the upper bound is checked, so a negative index throws.
        if (position >= mMainNavigation.size) {
            return false
        }
        return mMainNavigation[position].isSelected
    }

    fun setNavigationSelectedListener(navigationSelectedListener: NavigationSelectedListener) {
        mNavigationSelectedListener = navigationSelectedListener
    }

    /**
     * Called on a skin change; it re-resolves the colour id for the new skin.
     */
    override fun applySkin() {
        applyTopBarBackgroundColor()
    }

    interface NavigationSelectedListener {
        fun onNavigationSelect(position: Int)
    }

}
