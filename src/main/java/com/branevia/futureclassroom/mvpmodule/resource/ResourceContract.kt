/*
 * Groups the resource screen's view and model interfaces; the view only receives an upload count.
 */
package com.branevia.futureclassroom.mvpmodule.resource

import com.branevia.futureclassroom.base.IBaseView

abstract class ResourceContract {
    interface IResourceView : IBaseView {
        fun uploadState(count: Int)
    }

    interface IResourceModel {

    }
}
