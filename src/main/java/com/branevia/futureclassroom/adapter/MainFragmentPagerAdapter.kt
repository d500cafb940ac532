/*
 * Feeds a fixed list of already built fragments to a ViewPager2: the page count is the list size,
 * and each position returns its list entry.
 */
package com.branevia.futureclassroom.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class MainFragmentPagerAdapter(var fa: FragmentActivity,var mFragmentList: List<Fragment>)  : FragmentStateAdapter(fa){

    override fun getItemCount(): Int {
        return mFragmentList.size
    }

    override fun createFragment(position: Int): Fragment {
        return mFragmentList[position]
    }
}
