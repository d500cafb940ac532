package com.branevia.futureclassroom.mvpmodule.resource.bean

/**
 * Fields start as zero or an empty string, never null, until they are filled in.
 */
class OpenAddressBean {
    var file_type: Int = 0 //1=视频  2=音频  3=图片  4=其他
    var transform_status: Int = 0 //0=未转码  1=转码中  2=转码成功  3=转码失败
    var mp4url: String = ""//mp4路径
    var src: String = ""//播放的资源地址

}
