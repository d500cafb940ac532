/*
 * Declares the MVP contract for PDF annotation. The presenter sets the stroke type, restores or
 * withdraws annotations, draws strokes onto a canvas or bitmap, handles text annotations and saves
 * the result as an image or into the PDF. The view only toggles the paint toolbar and the painting
 * tool. PdfContract builds its browse presenter, model and view on these interfaces.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.mvp.contract

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import com.branevia.futureclassroom.base.IBasePresenter
import com.branevia.futureclassroom.base.IBaseView
import com.branevia.futureclassroom.mvpmodule.pdf.bean.AnnotationWithdrawBean
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr
import com.shockwave.pdfium.util.SizeF

interface AnnotationContract {
    interface AnnotationPresenter : IBasePresenter {
        //设置批注绘制类型
        fun setStrokeType(type: Int)

        //从用户日志中恢复文件批注数据
        fun restoreAnnotation(): AnnotationWithdrawBean?

        fun withdrawAnnotation(bean: AnnotationWithdrawBean)

        //检查是否可以恢复
        fun checkPaintTable(iType: Int, loadType: Int): Boolean

        //绘制最后一次操作
        fun drawLastPen(sourceAttr: StyleObjAttr?)

        //生成绘制用的bitmap
        fun drawBitmapBySet(optSet: List<StyleObjAttr>, fId: Int, page: Int, canvas: Canvas?)

        //根据页码获取对应页面的批注数据
        fun drawAnotherPageAnnotation(sourceAttrs: List<StyleObjAttr?>?)
        //清除某页面批注
        fun clearPdfAnnotateCanvas()
        //批注保存为图片
        fun saveBitmap(fileOpenTimeStamp: Long, sourceFileId: Int, fName: String, fSuffix: String, bitmap: Bitmap?)
        //批注保存到pdf
        fun saveToPdf(fileOpenTimeStamp: Long, sourceFileId: Int, fName: String, shapeSizes: List<SizeF>)
        //处理文本批注
        fun handleTextAnnotation(editText: EditText?, loadView: View?, currentScale: Float, touchX: Float, touchY: Float, saveX: Float, saveY: Float, page: Int, fId: Int)
        //关闭文本批注
        fun closeTextAnnotation(editText: EditText?, loadView: View?)
        fun releasePdfAnnotateBitmap()
        /**
         * Takes the bitmap size as Int values, the PDF page size as Float values and the page
         * being rendered.
         */
        fun setPdfAnnotateBitmapData(wBitmap: Int, hBitmap: Int, pdfPageWidth: Float, pdfPageHeight: Float, renderPage: Int)
        fun cleanWithDrawAnnotationLists()
    }

    /**
     * Declares no members, so it works only as a marker type that PdfBrowseModel extends and the
     * AnnotationModel class implements.
     */
    interface AnnotationModel

    interface AnnotationView : IBaseView {
        //设置画笔工具条是否可见
        fun showPaintToolbar(isShow: Boolean)
        //是否使能画笔工具
        fun openOrClosePainting(status: Boolean)
    }
}
