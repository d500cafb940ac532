/*
 * Shows the transfer list. init wires the back button, builds an upload-task page and a download
 * page in that order, puts them on a ViewPager through FileTransmissionVpAdapter and links the
 * TabLayout to that pager. The presenter comes from createPresent with this activity as its view,
 * which it reaches through toast and activity.
 */
package com.branevia.futureclassroom.mvpmodule.resource.fileutransmission

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.utils.ToastUtil
import com.google.android.material.tabs.TabLayout

/**
 * 传输列表：上传任务与下载任务两页（UploadTaskFragment、DownloadFragment），数据来自上传/下载记录。
 */
class FileTransmissionActivity : BaseActivity<FileTransmissionPresenter>(),
    FileTransmissionContract.IFileUploadView {

    override fun getLayoutId(): Int = R.layout.resource_activity_file_transmission

    override fun createPresent(): FileTransmissionPresenter = FileTransmissionPresenter(this)

    override fun init() {
        getPresenter()
        findViewById<View>(R.id.resource_transmission_back).setOnClickListener { finish() }
        val fragments = ArrayList<Fragment>()
        fragments.add(UploadTaskFragment())
        fragments.add(DownloadFragment())
        val viewPager = findViewById<ViewPager>(R.id.resource_transmission_pager)
        viewPager.adapter = FileTransmissionVpAdapter(supportFragmentManager, this, fragments)
        // setupWithViewPager creates one tab per page from the adapter's titles and keeps the
        // selected tab and page in step.
        findViewById<TabLayout>(R.id.resource_transmission_tabs).setupWithViewPager(viewPager)
    }

    override fun toast(hint: String) {
        ToastUtil.show(hint)
    }

    override fun activity(): Activity = this
}
