/*
 * Shows the shared upload task list in a RecyclerView. The fragment observes FileUploadLiveData,
 * copies each posted collection into mDataList, and switches between the content and the empty
 * view. Delete and cancel both remove the task through FileUploadLiveData, which posts the list
 * again.
 */
package com.branevia.futureclassroom.mvpmodule.resource.fileutransmission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.net.retrofit.upload.UploadDao
import com.branevia.futureclassroom.utils.RecyclerViewUtil
import kotlinx.android.synthetic.main.fragment_upload.*

/**
 * description  : 文件传输/上传
 */
class UploadTaskFragment : Fragment() {

    // The same list object is handed to FileUploadAdapter, so refilling it in the observer is what
    // the adapter displays.
    var mDataList = ArrayList<UploadDao>()

    var mFileUploadAdapter: FileUploadAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_upload, container, false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    fun init() {
        initView()

        initData()
    }

    private fun initView() {
        RecyclerViewUtil.init(recyclerUpload, requireActivity()) { r ->
            mFileUploadAdapter = FileUploadAdapter(requireActivity(), mDataList)
            mFileUploadAdapter?.setOnSlideBtnClickLister(object :
                FileUploadAdapter.OnSlideBtnClickLister {
                override fun onDeleteClick(v: View, position: Int) {
                    delOrCancel(position)
                }

                override fun onCancelClick(v: View, position: Int) {
                    delOrCancel(position)
                }
            })

            r.setAdapter(mFileUploadAdapter)
        }

        emptyLayout.contentViews
    }

    fun delOrCancel(position: Int) {
        // The position indexes mDataList, which matches the adapter rows because both use the same
        // list.
        val uploadDao = mDataList[position]
        FileUploadLiveData.removeTask(uploadDao)

        recyclerUpload.closeMenu()
    }

    private fun initData() {
        // The observer is attached before notifyTask reloads from the database, so the rebuilt
        // list reaches it.
        FileUploadLiveData.observeForever(observer)
        FileUploadLiveData.notifyTask()
    }

    private val observer = object : Observer<Collection<Any>?> {
        override fun onChanged(collection: Collection<Any>?) {
            mDataList.clear()
            // The cast relies on FileUploadLiveData posting its UploadDao list.
            mDataList.addAll(collection as Collection<UploadDao>)
            mFileUploadAdapter?.notifyDataSetChanged()

            emptyLayout.showContentOrEmpty(
                mDataList.size,
                getString(R.string.file_upload_no_task),
                R.mipmap.ziyuan_image_zanwu_defalut
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observer was registered forever, not tied to this view, so it is removed here.
        // destory then ends the shared lifecycle and empties the list until the next notifyTask.
        FileUploadLiveData.removeObserver(observer)
        FileUploadLiveData.destory()
    }
}
