/*
 * Feeds a ViewPager2 one page for each fragment in the given list, in list order, and
 * createFragment returns the list's own instances.
 */
package com.branevia.futureclassroom.mvpmodule.resource

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 资源页的 ViewPager2 适配器：公共资源、我的资源两页。
 */
class ResourcePagerAdapter(fragment: Fragment, private val fragments: List<Fragment>) :
    FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
