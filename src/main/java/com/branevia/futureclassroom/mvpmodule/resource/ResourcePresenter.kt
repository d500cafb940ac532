/*
 * Presenter for the resource screen that creates a ResourceModel and, on each UploadStateEvent,
 * reports to the view how many upload and download records are in state 1.
 */
package com.branevia.futureclassroom.mvpmodule.resource

import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.event.UploadStateEvent
import com.branevia.futureclassroom.mvpmodule.greendao.utils.DownloadDaoUtil
import com.branevia.futureclassroom.mvpmodule.greendao.utils.UploadDaoUtil
import com.branevia.futureclassroom.mvpmodule.resource.bean.FilterTypeBean

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResourcePresenter(var mView: ResourceContract.IResourceView?) :
    BasePresenter<ResourceContract.IResourceView, ResourceContract.IResourceModel>(mView!!, true) {
    init {
        mModel = ResourceModel()
    }

    /**
     * Runs on the main thread. Reports 0 when both queries return null or empty; otherwise reports
     * the sum of both sizes, for example 2 uploads and 1 download give 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: UploadStateEvent) {
        val uploadingList = UploadDaoUtil.getInstance().queryUploadDaoByState(1)
        val downloadingList = DownloadDaoUtil.getInstance().queryDownloadDaoRoomByState(1)

        if ((uploadingList == null || uploadingList.isEmpty()) && ( downloadingList == null || downloadingList.isEmpty()))
            mView?.uploadState(0)
        else mView?.uploadState(uploadingList.size + downloadingList.size)


    }
    fun getGrade(gradeTypeList: ArrayList<FilterTypeBean>) {}
    fun getSubject(subjectList: ArrayList<FilterTypeBean>) {}
}
