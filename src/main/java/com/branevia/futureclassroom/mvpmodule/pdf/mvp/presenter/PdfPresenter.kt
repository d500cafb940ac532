/*
 * Keeps the browsing state of an opened document (load type, file id and name, page, scale, center
 * point and loading flag) and sends each view request to the PDF or the image side of the view,
 * depending on the load type. Annotation work goes to an AnnotationPresenter built with the same
 * view, and each member from setTargetDir onward reads its fields or forwards to it. Undo and
 * restore move StyleObjAttr entries between the shared ISketchpadDraw.attrStack and that
 * presenter's withdraw handling, then rebuild the annotation bitmap and refresh the view.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.mvp.presenter

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.mvpmodule.pdf.bean.AnnotationSavePositionBean
import com.branevia.futureclassroom.mvpmodule.pdf.bean.AnnotationWithdrawBean
import com.branevia.futureclassroom.mvpmodule.pdf.bean.PointsBean
import com.branevia.futureclassroom.mvpmodule.pdf.configure.PdfConfigure
import com.branevia.futureclassroom.mvpmodule.pdf.mvp.contract.PdfContract
import com.branevia.futureclassroom.mvpmodule.pdf.mvp.model.PdfModel
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ISketchpadDraw
import com.branevia.futureclassroom.utils.TimeUtil
import com.shockwave.pdfium.util.SizeF

/**
 * 文档（PDF/图片）浏览与批注的Presenter：浏览状态（加载类型、页码、缩放、中心点）保存在这里，
 * 批注的绘制与保存交给AnnotationPresenter
 */
class PdfPresenter(view: PdfContract.PdfBrowseView) :
    BasePresenter<PdfContract.PdfBrowseView, PdfContract.PdfBrowseModel>(view),
    PdfContract.PdfBrowsePresenter {

    /**
     * Lives as long as this presenter, and detachView detaches it first.
     */
    private val mAnnotation = AnnotationPresenter(view, false)

    //111：pdf，112：图片
    private var mLoadType = PdfConfigure.PDF_MODE
    private var mFId = 0
    /**
     * A null name is stored as an empty string, so getFName never returns null.
     */
    private var mFName = ""
    //打开文件的时间点，保存时用作文件名的一部分
    private var mFileOpenTimeStamp = 0L
    /**
     * Reset to INIT_PAGE by loadFile and changed only by pdfPageTurnListener and setCurrentPage;
     * jumpPage does not touch it.
     */
    private var mCurrentPage = PdfConfigure.INIT_PAGE
    private var mTotalPage = 0
    /**
     * Reset by loadFile and overwritten by viewZoom, checkZoomAndTransInPresentation and
     * setCurrentScale.
     */
    private var mCurrentScale = PdfConfigure.INIT_SCALE
    //当前视图中心点（文档坐标）
    private var mCenterPoint: PointsBean? = null
    //文件是否处于首次加载中
    private var mFileLoading = true
    private var mScreenOrientation = Configuration.ORIENTATION_PORTRAIT

    init {
        mModel = PdfModel()
    }

    override fun loadFile(loadType: Int, name: String?, suffix: String?, fId: Int, fDownPath: String?) {
        // Mode 112 is an image; every other mode opens the file as a PDF, as the view does.
        mLoadType = if (loadType == PdfConfigure.IMAGE_MODE) PdfConfigure.IMAGE_MODE else PdfConfigure.PDF_MODE
        mFName = name ?: ""
        mFId = fId
        // State is reset before the view null check, so a call with no view attached still clears
        // page, scale and the loading flag and only skips showing the file. mFileLoading then
        // stays true until setFileLoading(false) is called.
        mFileLoading = true
        mCurrentPage = PdfConfigure.INIT_PAGE
        mCurrentScale = PdfConfigure.INIT_SCALE
        val view = getView() ?: return
        // The loading indicator is shown before the path goes to the image or PDF loader, and a
        // null fDownPath is passed on as it is.
        view.showLoading()
        if (mLoadType == PdfConfigure.IMAGE_MODE) {
            view.loadImage(fDownPath)
        } else {
            view.loadPdf(fDownPath)
        }
    }

    override fun refreshView() {
        if (mLoadType == PdfConfigure.PDF_MODE) {
            getView()?.refreshPDFView()
        } else {
            getView()?.refreshPhotoView()
        }
    }

    override fun jumpPage(targetPage: Int, animation: Boolean) {
        // Passes the request straight to the view and leaves mCurrentPage unchanged.
        getView()?.pdfPageJump(targetPage, animation)
    }

    override fun viewZoom(scaleX: Float, scaleY: Float, scale: Float, animation: Boolean) {
        // The scale is stored before dispatch, even with no view attached. Image mode uses only
        // scale and drops scaleX, scaleY and animation.
        mCurrentScale = scale
        if (mLoadType == PdfConfigure.PDF_MODE) {
            getView()?.pdfZoom(scaleX, scaleY, scale, animation)
        } else {
            getView()?.imageZoom(scale)
        }
    }

    override fun viewScroll(x: Float, y: Float) {
        if (mLoadType == PdfConfigure.PDF_MODE) {
            getView()?.pdfScroll(x, y)
        } else {
            // toInt truncates toward zero, so image scroll offsets lose their fraction: 12.9
            // becomes 12 and -3.7 becomes -3.
            getView()?.imageScroll(x.toInt(), y.toInt())
        }
    }

    /**
     * Takes the zoom the file was opened at. No teacher presentation is followed on this screen,
     * so the view's position (transX, transY) needs no correction.
     */
    fun checkZoomAndTransInPresentation(zoom: Float, transX: Float, transY: Float) {
        mCurrentScale = zoom
    }

    /**
     * The PDF view turned to another page: it becomes the current one.
     */
    fun pdfPageTurnListener(page: Int) {
        mCurrentPage = page
    }

    /**
     * 撤销：本页最后一次批注移入撤销栈，并重绘本页
     */
    fun undo() {
        val page = mAnnotation.renderPage
        val stack = ISketchpadDraw.attrStack
        // Finds the newest entry for the page being rendered. For example, entries on pages 1, 2,
        // 1, 3 with renderPage 1 give index 2, so the later page-1 stroke is undone first.
        val index = stack.indexOfLast { it.filePage == page }
        // If this page has no entry, nothing is removed and nothing is redrawn.
        if (index < 0) {
            return
        }
        val attr = stack.removeAt(index)
        // The removed entry is wrapped, tagged ownAnnotation with the current timestamp as a
        // string, and handed to the annotation presenter so that restore can bring it back.
        mAnnotation.withdrawAnnotation(
            AnnotationWithdrawBean("ownAnnotation", TimeUtil.getCurrentTimeStamp().toString(), mutableListOf(attr))
        )
        redrawAnnotation()
    }

    /**
     * 恢复：撤销栈顶的批注放回，并重绘本页
     */
    fun restore() {
        // A null result means there is nothing to restore, and the view is left as it is.
        val bean = mAnnotation.restoreAnnotation() ?: return
        // Restored entries go to the end of attrStack, after any strokes drawn since the undo, so
        // the next undo on their page picks them first.
        ISketchpadDraw.attrStack.addAll(bean.withdrawObjects)
        redrawAnnotation()
    }

    private fun redrawAnnotation() {
        // Marks the last save position, if there is one, as not saved.
        mAnnotation.lastAnnotationSavePosition?.isSaved = false
        if (mAnnotation.pdfAnnotateBitmap != null) {
            // Width, height and page are read before the canvas is cleared and are passed back in,
            // so the bitmap is rebuilt at the same size and page, with the bitmap size also used
            // as the page size. Every entry in attrStack is then drawn onto it.
            val w = mAnnotation.wBitmap
            val h = mAnnotation.hBitmap
            val page = mAnnotation.renderPage
            mAnnotation.clearPdfAnnotateCanvas()
            mAnnotation.setPdfAnnotateBitmapData(w, h, w.toFloat(), h.toFloat(), page)
            mAnnotation.drawAnotherPageAnnotation(ISketchpadDraw.attrStack)
        }
        // The view is refreshed even when there is no annotation bitmap.
        refreshView()
    }

    fun clearISketpadAttrStack() {
        // attrStack is reached through ISketchpadDraw rather than through this instance, so
        // clearing it empties the list for everyone who uses that stack.
        ISketchpadDraw.attrStack.clear()
    }

    fun initPaintOperation() = mAnnotation.initPaintOperation()

    fun reserveLastAnnotationSavePosition() = mAnnotation.reserveLastAnnotationSavePosition()

    fun getLoadType() = mLoadType

    fun getFId() = mFId

    fun getFName() = mFName

    fun getFileOpenTimeStamp() = mFileOpenTimeStamp

    /**
     * Only stored here. saveBitmap and saveToPdf take their timestamp as a parameter instead of
     * reading this field.
     */
    fun setFileOpenTimeStamp(timeStamp: Long) {
        mFileOpenTimeStamp = timeStamp
    }

    fun getCurrentPage() = mCurrentPage

    fun setCurrentPage(page: Int) {
        mCurrentPage = page
    }

    fun setTotalPage(totalPage: Int) {
        mTotalPage = totalPage
    }

    fun getCurrentScale() = mCurrentScale

    fun setCurrentScale(scale: Float) {
        mCurrentScale = scale
    }

    fun getCenterPoint() = mCenterPoint

    fun setCenterPoint(point: PointsBean?) {
        // The reference is kept, not copied, so later setPointX or setPointY calls on the same
        // PointsBean show through getCenterPoint.
        mCenterPoint = point
    }

    fun getFileLoading() = mFileLoading

    fun setFileLoading(loading: Boolean) {
        mFileLoading = loading
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) for portrait, 0 otherwise.
     */
    fun setScreenOrientation(orientation: Int) {
        mScreenOrientation = orientation
    }

    fun setTargetDir(dir: String) {
        // This setter and the accessors below read and write fields of mAnnotation directly, and
        // this presenter keeps no copy of the tool, stroke or bitmap state.
        mAnnotation.targetDir = dir
    }

    fun getCurTool(): ISketchpadDraw? = mAnnotation.curTool

    fun setCurTool(tool: ISketchpadDraw?) {
        mAnnotation.curTool = tool
    }

    fun getCurrentStrokeType() = mAnnotation.currentStrokeType

    fun getBeforeMovingStrokeType() = mAnnotation.beforeMovingStrokeType

    fun getLastAnnotationSavePosition(): AnnotationSavePositionBean? = mAnnotation.lastAnnotationSavePosition

    fun getPdfAnnotateBitmap(): Bitmap? = mAnnotation.pdfAnnotateBitmap

    fun setStrokeColor(color: Int) {
        mAnnotation.strokeColor = color
    }

    fun setPenSize(size: Int) {
        mAnnotation.penSize = size
    }

    /**
     * The contract overrides from here to cleanWithDrawAnnotationLists pass their arguments
     * unchanged to mAnnotation and return its result.
     */
    override fun setStrokeType(type: Int) = mAnnotation.setStrokeType(type)

    override fun restoreAnnotation(): AnnotationWithdrawBean? = mAnnotation.restoreAnnotation()

    override fun withdrawAnnotation(bean: AnnotationWithdrawBean) = mAnnotation.withdrawAnnotation(bean)

    override fun checkPaintTable(iType: Int, loadType: Int) = mAnnotation.checkPaintTable(iType, loadType)

    override fun drawLastPen(sourceAttr: StyleObjAttr?) = mAnnotation.drawLastPen(sourceAttr)

    override fun drawBitmapBySet(optSet: List<StyleObjAttr>, fId: Int, page: Int, canvas: Canvas?) =
        mAnnotation.drawBitmapBySet(optSet, fId, page, canvas)

    override fun drawAnotherPageAnnotation(sourceAttrs: List<StyleObjAttr?>?) =
        mAnnotation.drawAnotherPageAnnotation(sourceAttrs)

    override fun clearPdfAnnotateCanvas() = mAnnotation.clearPdfAnnotateCanvas()

    override fun saveBitmap(fileOpenTimeStamp: Long, sourceFileId: Int, fName: String, fSuffix: String, bitmap: Bitmap?) =
        mAnnotation.saveBitmap(fileOpenTimeStamp, sourceFileId, fName, fSuffix, bitmap)

    override fun saveToPdf(fileOpenTimeStamp: Long, sourceFileId: Int, fName: String, shapeSizes: List<SizeF>) =
        mAnnotation.saveToPdf(fileOpenTimeStamp, sourceFileId, fName, shapeSizes)

    override fun handleTextAnnotation(
        editText: EditText?, loadView: View?, currentScale: Float, touchX: Float, touchY: Float,
        saveX: Float, saveY: Float, page: Int, fId: Int
    ) = mAnnotation.handleTextAnnotation(editText, loadView, currentScale, touchX, touchY, saveX, saveY, page, fId)

    override fun closeTextAnnotation(editText: EditText?, loadView: View?) =
        mAnnotation.closeTextAnnotation(editText, loadView)

    override fun releasePdfAnnotateBitmap() = mAnnotation.releasePdfAnnotateBitmap()

    override fun setPdfAnnotateBitmapData(wBitmap: Int, hBitmap: Int, pdfPageWidth: Float, pdfPageHeight: Float, renderPage: Int) =
        mAnnotation.setPdfAnnotateBitmapData(wBitmap, hBitmap, pdfPageWidth, pdfPageHeight, renderPage)

    override fun cleanWithDrawAnnotationLists() = mAnnotation.cleanWithDrawAnnotationLists()

    override fun detachView() {
        // The annotation presenter is detached first, then this one through the superclass.
        mAnnotation.detachView()
        super.detachView()
    }
}
