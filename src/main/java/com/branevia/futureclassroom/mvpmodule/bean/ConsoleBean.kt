/*
 * Holds one selectable option with an image path, label text and selected flag; each constructor
 * sets the flag, and any string it omits stays empty.
 */
package com.branevia.futureclassroom.mvpmodule.bean

class ConsoleBean {
    //    图片的路径
    var imgPath: String = ""
    //    选项的名字
    var text: String = ""
    //    是否被选中
    var hasSelect: Boolean = false

    /**
     * Both strings stay empty here.
     */
    constructor(hasSelect: Boolean) {
        this.hasSelect = hasSelect
    }

    constructor(imgPath: String, hasSelect: Boolean) {
        this.imgPath = imgPath
        this.hasSelect = hasSelect
    }

    constructor(imgPath: String, text: String, hasSelect: Boolean) {
        this.imgPath = imgPath
        this.text = text
        this.hasSelect = hasSelect
    }
}
