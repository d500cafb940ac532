/*
 * Builds a two-page FragmentPagerAdapter: the tab titles come from two string resources, and each
 * page is the fragment at the same index in the list passed in.
 */
package com.branevia.futureclassroom.mvpmodule.resource.fileutransmission

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.branevia.futureclassroom.R

class FileTransmissionVpAdapter(
    fm: FragmentManager,
    context: Context,
    fragments: List<Fragment>
) : FragmentPagerAdapter(fm) {
    private val titles: MutableList<String?>
    private val fragmentList: List<Fragment> = fragments

    init {
        titles = arrayListOf(
            context.getString(R.string.file_upload_task),
            context.getString(R.string.file_upload_download)
        )
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    /**
     * The count follows the two titles, not the fragment list, so the list must hold at least two
     * fragments in title order.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
