/*
 * Extends the annotation contract with file browsing. The presenter loads a file, turns pages,
 * zooms and scrolls. The view has a PDF and an image version of each operation (loadPdf/loadImage,
 * pdfZoom/imageZoom, pdfScroll/imageScroll), so one presenter can drive either kind of display.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.mvp.contract

import android.widget.EditText

interface PdfContract {
    /**
     * Inherits every annotation presenter method, so an implementation must provide both the
     * browsing and the annotation operations.
     */
    interface PdfBrowsePresenter : AnnotationContract.AnnotationPresenter {
        fun loadFile(loadType: Int, name: String?, suffix: String?, fId: Int, fDownPath: String?)

        fun refreshView()
        //PDF翻页
        fun jumpPage(targetPage: Int, animation: Boolean)
        //视图放大缩小
        fun viewZoom(scaleX: Float, scaleY: Float, scale: Float, animation: Boolean)
        //视图移动
        fun viewScroll(x: Float, y: Float)
    }

    /**
     * Adds no members beyond the annotation model marker.
     */
    interface PdfBrowseModel : AnnotationContract.AnnotationModel

    interface PdfBrowseView : AnnotationContract.AnnotationView {
        fun initPageTurnLayout(status: Boolean)
        //刷新图片
        fun refreshPhotoView()
        //刷新pdf
        fun refreshPDFView()
        //展示或隐藏伸缩控件
        fun show_hideZoomLayout(show: Boolean)
        //设置页码输入框提示
        fun setEtPageHint(view: EditText?, startNum: Int, pageCount: Int)
        //视图放大缩小
        fun imageZoom(scale: Float)
        //视图移动
        fun imageScroll(x: Int, y: Int)
        //图片加载
        fun loadImage(path: String?)
        //Pdf加载
        fun loadPdf(path: String?)
        //pdf缩放
        fun pdfZoom(scaleX: Float, scaleY: Float, scale: Float, animation: Boolean)
        //pdf滚动
        fun pdfScroll(x: Float, y: Float)
        //pdf跳转
        fun pdfPageJump(targetPage: Int, withAnimation: Boolean)
        //开始Loading动画
        fun showLoading()
        //结束Loading动画
        fun stopLoading()
        //切换其他视图
        fun switchOtherView()
    }
}
