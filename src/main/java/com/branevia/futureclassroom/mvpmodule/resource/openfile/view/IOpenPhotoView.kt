/*
 * The presenter drives these callbacks: switchTop receives the list from UpdateOpenEvent, and
 * loadRes receives GetPreViewUrlEvent's URLs, file type and transform status.
 */
package com.branevia.futureclassroom.mvpmodule.resource.openfile.view

import com.branevia.futureclassroom.base.IBaseView
import com.branevia.futureclassroom.mvpmodule.resource.bean.ResourceBean

interface IOpenPhotoView : IBaseView {
    fun switchTop(list: List<ResourceBean>)
    fun loadRes(urls: String, file_type: Int, transform_status: Int)
}
