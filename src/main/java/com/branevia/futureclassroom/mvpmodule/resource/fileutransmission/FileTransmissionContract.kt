/*
 * Declares empty view and model interfaces for file upload, which the file transmission presenter
 * and model implement.
 */
package com.branevia.futureclassroom.mvpmodule.resource.fileutransmission

import com.branevia.futureclassroom.base.IBaseView

abstract class FileTransmissionContract {

    //// **********************************资源上传******************************************//

    interface IFileUploadView : IBaseView {


    }

    interface IFileUploadModel {


    }

}
