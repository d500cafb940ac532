/*
 * Declares the presenter operations of the open-file screen: a delete-or-top action on a file,
 * selected by isDelete, and two downloads that report progress through a DownloadListener.
 */
package com.branevia.futureclassroom.mvpmodule.resource.openfile.contract

import com.branevia.futureclassroom.net.retrofit.download.DownloadDao
import com.branevia.futureclassroom.net.retrofit.download.DownloadListener

interface OpenPhotoOrPdfContract {
    interface OpenPresenter{
        fun setDeleteOrTop(fileId: Int, index: Int, isDelete: Boolean)
        fun download(fileId: String, path: String, downloadDao: DownloadDao?,
                     listener: DownloadListener)

        fun downloadPdf(fileId: String, path: String, downloadDao: DownloadDao?,
                        listener: DownloadListener)
    }
}
