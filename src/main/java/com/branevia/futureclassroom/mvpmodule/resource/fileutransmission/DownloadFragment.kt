/*
 * Lists download tasks in a swipeable RecyclerView and lets the user delete or cancel one. init
 * builds the adapter, then observes FileDownloadLiveData forever and has it reload tasks from the
 * database. Each posted collection refills mDataList and toggles the empty layout.
 */
package com.branevia.futureclassroom.mvpmodule.resource.fileutransmission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao
import com.branevia.futureclassroom.net.retrofit.download.RetrofitDownload
import com.branevia.futureclassroom.utils.FileUtil
import com.branevia.futureclassroom.utils.RecyclerViewUtil
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.widget.ExceptionLayout
import com.branevia.futureclassroom.widget.SlideRecyclerView

class DownloadFragment : Fragment() {


    var mFileDownloadAdapter: FileDownloadAdapter? = null
    var mDataList: ArrayList<DownloadDao> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upload, container, false)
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

        // 初始化recyclerview
        RecyclerViewUtil.init(view!!.findViewById<SlideRecyclerView>(R.id.recyclerUpload), activity!!) { recyclerView ->
            mFileDownloadAdapter = FileDownloadAdapter(activity!!, mDataList)
            mFileDownloadAdapter?.setOnSlideBtnClickLister(object : FileDownloadAdapter.OnSlideBtnClickLister {
                override fun onDeleteClick(view: View?, position: Int) {
                    delOrCancelTask(position)
                }

                override fun onCancelClick(view: View?, position: Int) {
                    delOrCancelTask(position)
                }
            })
            recyclerView.adapter = mFileDownloadAdapter
        }

        view!!.findViewById<ExceptionLayout>(R.id.emptyLayout).contentViews

    }

    /**
     * removeTask publishes with postValue, which delivers later on the main thread, so when this
     * runs there mDataList still holds the item for the reads below.
     */
    fun delOrCancelTask(position: Int) {
        RetrofitDownload.instance!!.cancel(mDataList[position].id)
        FileDownloadLiveData.removeTask(mDataList[position])
        view!!.findViewById<SlideRecyclerView>(R.id.recyclerUpload).closeMenu()
        var filePath = mDataList[position].filePath
        if (!StringUtil.isEmpty(filePath)) {
            if (filePath.contains("pdfAnnotation/")) {
                // For annotated PDFs this drops the trailing "/<id>.pdf" so the containing folder
                // path is deleted. For example, id 42 turns "a/pdfAnnotation/42/42.pdf" into
                // "a/pdfAnnotation/42", and a path without that suffix stays unchanged.
                filePath = filePath.substringBeforeLast("/"+mDataList[position].id+".pdf",filePath)
            }
        }
        FileUtil.deleteFile(filePath)
    }

    private fun initData() {
        FileDownloadLiveData.observeForever(observer)
        FileDownloadLiveData.notifyTask()
    }

    /**
     * Copies the posted elements into mDataList rather than keeping the shared list, and shows the
     * empty layout when the count is zero.
     */
    private val observer = Observer<Collection<*>> { collection ->
        mDataList.clear()
        mFileDownloadAdapter?.notifyDataSetChanged()
        mDataList.addAll(collection as Collection<DownloadDao>)
        mFileDownloadAdapter?.notifyDataSetChanged()

        view!!.findViewById<ExceptionLayout>(R.id.emptyLayout).showContentOrEmpty(mDataList.size, getString(R.string.file_upload_no_task), R.mipmap.ziyuan_image_zanwu_defalut)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // observeForever is not tied to the fragment lifecycle, so without this removal the
        // observer would keep firing and its view!! call would throw once the view is gone.
        // destory then empties only the in-memory list, and database rows remain for the next
        // notifyTask.
        FileDownloadLiveData.removeObserver(observer)
        FileDownloadLiveData.destory()
    }


}
