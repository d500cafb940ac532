/*
 * Presenter for the photo or PDF opening screen, which forwards every contract call to an
 * OpenPhotoOrPdfModel that it creates in init. It also receives two EventBus events on the main
 * thread. An UpdateOpenEvent list goes to switchTop, and GetPreViewUrlEvent data goes to loadRes.
 */
package com.branevia.futureclassroom.mvpmodule.resource.openfile.presenter

import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.base.IBaseView
import com.branevia.futureclassroom.event.GetPreViewUrlEvent
import com.branevia.futureclassroom.event.UpdateOpenEvent
import com.branevia.futureclassroom.mvpmodule.resource.openfile.contract.OpenPhotoOrPdfContract
import com.branevia.futureclassroom.mvpmodule.resource.openfile.model.OpenPhotoOrPdfModel
import com.branevia.futureclassroom.mvpmodule.resource.openfile.view.IOpenPhotoView
import com.branevia.futureclassroom.net.retrofit.download.DownloadDao
import com.branevia.futureclassroom.net.retrofit.download.DownloadListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The view must not be null, because the base constructor call dereferences it.
 */
class OpenPhotoPresenter(mView: IOpenPhotoView?) :
    BasePresenter<IBaseView, OpenPhotoOrPdfModel>(mView!!, true),
    OpenPhotoOrPdfContract.OpenPresenter {

    /**
     * The view is held here with its own type because the base class is typed on IBaseView and
     * cannot reach switchTop or loadRes.
     */
    var mView: IOpenPhotoView? = null

    init {
        this.mView = mView
        mModel = OpenPhotoOrPdfModel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: UpdateOpenEvent) {
        val list = bean.list
        // An empty list is ignored, so the view keeps what it shows.
        if (list.isNotEmpty()) mView?.switchTop(list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: GetPreViewUrlEvent) {
        mView?.loadRes(bean.urls, bean.file_type, bean.transform_status)
    }

    override fun setDeleteOrTop(fileId: Int, index: Int, isDelete: Boolean) {
        mModel?.let {
            // The model gets the view so that it can report results to it, and the call is skipped
            // when no model is set.
            it.setDeleteOrTop(mView!!, fileId, index, isDelete)
        }
    }

    override fun download(
        fileId: String,
        path: String,
        downloadDao: DownloadDao?,
        listener: DownloadListener
    ) {
        mModel?.let {
            it.download(fileId, path, downloadDao, listener)
        }
    }

    override fun downloadPdf(
        fileId: String,
        path: String,
        downloadDao: DownloadDao?,
        listener: DownloadListener
    ) {
        mModel?.let {
            it.downloadPdf(fileId, path, downloadDao, listener)
        }
    }
}
