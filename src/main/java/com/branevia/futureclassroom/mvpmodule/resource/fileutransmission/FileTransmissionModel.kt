/*
 * Empty implementation of the upload model interface, created by the presenter.
 */
package com.branevia.futureclassroom.mvpmodule.resource.fileutransmission

class FileTransmissionModel : FileTransmissionContract.IFileUploadModel
