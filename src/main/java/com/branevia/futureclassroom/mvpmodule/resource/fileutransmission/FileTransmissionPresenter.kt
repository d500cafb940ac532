/*
 * Connects an upload view to a new FileTransmissionModel, which is assigned in init after
 * BasePresenter is built with the view. A null view throws at construction because of the non-null
 * assertion.
 */
package com.branevia.futureclassroom.mvpmodule.resource.fileutransmission

import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.event.WSDeviceStateEvent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Describe 文件上传presenter

 */
class FileTransmissionPresenter(var mView: FileTransmissionContract.IFileUploadView?)
    : BasePresenter<FileTransmissionContract.IFileUploadView, FileTransmissionContract.IFileUploadModel>(mView!!, true) {

    init {
        this.mModel = FileTransmissionModel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WSDeviceStateEvent) {
    }

}
