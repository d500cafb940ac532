/*
 * Holds paging and filter values for a media library request, all zero by default.
 */
package com.branevia.futureclassroom.mvpmodule.broadcast.bean

class GetMediaLibRequestBody {

    var page_index:Int = 0
    var page_size:Int =0
    var is_short:Int=0  //是否为短音频
    var totalNumber:Int = 0  //总条数
}
