/*
 * Shows a PDF or an image and lets the user draw annotations over it, with the presenter holding
 * the drawing state, tools, page and scale. The activity turns touch events into document
 * coordinates and passes them to the current tool (down, move, up). Finished strokes go into the
 * shared ISketchpadDraw.attrStack. The drawing callbacks (onLayerDrawn for PDF pages, onDraw for
 * images) scale the canvas and redraw that stack on every frame. A global annotation mode in
 * PdfUtil controls whether touches draw or pan and zoom, and finish() clears the shared stack,
 * tool and bitmap so the next session starts empty.
 */
package com.branevia.futureclassroom.mvpmodule.pdf

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Region
import android.graphics.drawable.ColorDrawable
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener
import com.github.barteksc.pdfviewer.listener.OnTapListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BaseActivity
import com.branevia.futureclassroom.base.BaseRecyclerAdapter
import com.branevia.futureclassroom.mvpmodule.mine.SettingActivity
import com.branevia.futureclassroom.mvpmodule.pdf.bean.PointsBean
import com.branevia.futureclassroom.mvpmodule.pdf.configure.PdfConfigure
import com.branevia.futureclassroom.mvpmodule.pdf.mvp.contract.PdfContract
import com.branevia.futureclassroom.mvpmodule.pdf.mvp.presenter.PdfPresenter
import com.branevia.futureclassroom.mvpmodule.pdf.utils.PdfUtil
import com.branevia.futureclassroom.mvpmodule.permission.PermissionHelper
import com.branevia.futureclassroom.mvpmodule.resource.bean.FxFileDialogArgs
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.EraserCtl
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.TextCtlDocAnnotation
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ISketchpadDraw
import com.branevia.futureclassroom.mvpmodule.whiteboard.utils.WhiteBoardBitmapUtil
import com.branevia.futureclassroom.mvpmodule.whiteboard.widget.WhiteBoardView
import com.branevia.futureclassroom.utils.BitmapUtil
import com.branevia.futureclassroom.utils.GlideUtil
import com.branevia.futureclassroom.utils.ScreenUtil
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.TimeUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.branevia.futureclassroom.utils.logE
import com.branevia.futureclassroom.utils.timer.Timer
import com.branevia.futureclassroom.widget.BottomMenuDialog
import com.branevia.futureclassroom.widget.CommonProgressDialog
import com.branevia.futureclassroom.widget.DialogNewInterface
import com.listener.OnDrawListener
import kotlinx.android.synthetic.main.activity_pdf.*
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Besides the presenter's view contract, the activity registers itself as every PDF viewer
 * listener and as the image draw listener, so all load, page, scroll and draw events arrive here.
 */
class PdfActivity : BaseActivity<PdfPresenter>(), PdfContract.PdfBrowseView, View.OnClickListener,
    OnLoadCompleteListener, OnErrorListener, OnTapListener, OnPageChangeListener,
    OnPageScrollListener, OnDrawListener, com.github.barteksc.pdfviewer.listener.OnDrawListener {

    companion object {
        /**
         * Starts the viewer only when both external storage permissions are already granted; if
         * not, it returns without starting anything or asking for them.
         */
        fun intentPdfActivity(
            activity: Activity,
            annotationMode: Int,
            annotationPath: String,
            fId: Int,
            fName: String
        ) {
            if (PermissionHelper.isHasPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                val intent =
                    Intent(activity, PdfActivity::class.java)
                // initData reads back these four extra keys, so the names must stay the same in
                // both places.
                intent.putExtra("annotationMode", annotationMode)
                intent.putExtra("annotationPath", annotationPath)
                intent.putExtra("fId", fId)
                intent.putExtra("fName", fName)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Created in initData and shared with the image loader, so the image load can dismiss it as
     * well as stopLoading.
     */
    private var loadingDialog: CommonProgressDialog? = null
    private var mIsPageShow: Boolean = false
    private var mPdfMenuPopup: PdfMenuPopup? = null
    private var mIsClickEdit: Boolean = false
    /**
     * False only in image mode; annotationState uses it to ask onDraw to reset the image zoom.
     */
    private var mIsPdfAnnotation: Boolean = true
    private lateinit var mBottomMenuDialog: BottomMenuDialog
    /**
     * Last chosen row in the shapes menu; -1 means none, and choosing pen, eraser or arrow resets
     * it to -1 so the menu opens with nothing highlighted.
     */
    private var mSelectMorePos: Int = -1
    /**
     * Remembered per menu type so each popup reopens with the previous choice highlighted; -1
     * means nothing chosen yet.
     */
    private var mSelectColorPos: Int = -1
    /**
     * Starts at row 0, which menuOnclick maps to a pen size of 3.
     */
    private var mSelectPenSizePos: Int = 0
    /**
     * True between a stroke's down and its up; the draw callbacks hide the eraser tool's preview
     * while this is false.
     */
    private var mIsDrawing: Boolean = false
    /**
     * Set on ACTION_DOWN only when the touch lands inside the annotation area; later MOVE, UP and
     * second-finger events draw only while it is true.
     */
    private var mIsEnableDraw: Boolean = false

    override fun createPresent(): PdfPresenter {
        return PdfPresenter(this)
    }

    override fun activity(): Activity {
        return this
    }

    override fun init() {
        // The views are set up before the data because initData hides one of the two content views
        // and sets the pen colour swatch.
        initView()
        initData()
    }

    private fun initView() {
        //设置标题栏
        tv_exit.text = getString(R.string.pdf_finish)
        // Turns the title bar's exit control into a padded, rounded "finish" button and hides the
        // other title-bar icons.
        tv_exit.setPadding(
            StringUtil.dip2px(this, 10f),
            StringUtil.dip2px(this, 2f),
            StringUtil.dip2px(this, 10f),
            StringUtil.dip2px(this, 2f)
        )
        tv_exit.background =
            ContextCompat.getDrawable(this, R.drawable.bg_annotation_finish_fillet)
        iv_exit.visibility = View.INVISIBLE
        ivCastScreen.visibility = View.GONE
        //设置撤销按钮
        tvEditBtnOne.setImageResource(R.mipmap.bofang_icon_chehui_no)
        //设置恢复按钮
        tvEditBtnTwo.setImageResource(R.mipmap.bofang_icon_chehuib_no)
        // All three edit buttons and the drawing tools go to onClick, which dispatches on the view
        // id.
        tvEditBtnThree.setImageResource(R.mipmap.bofang_icon_bia_defalut)
        tvMore.setOnClickListener(this)
        //退出批注
        tv_exit.setOnClickListener(this)
        tvStylePen.setOnClickListener(this)
        tvStyleEraser.setOnClickListener(this)
        tvStyleArrow.setOnClickListener(this)
        tvStylePenSize.setOnClickListener(this)
        tvStylePenColor.setOnClickListener(this)
        ivCastScreen.setOnClickListener(this)
        tvEditBtnOne.setOnClickListener(this)
        tvEditBtnTwo.setOnClickListener(this)
        tvEditBtnThree.setOnClickListener(this)
    }

    private fun initData() {
        // The int extras fall back to 0 when absent; fName is required and throws if it is
        // missing.
        val annotationMode = intent.getIntExtra("annotationMode", 0x00000000)
        val annotationPath = intent.getStringExtra("annotationPath")
        val fId = intent.getIntExtra("fId", 0x00000000)
        val fName = intent.getStringExtra("fName")
        val extensionFileName = StringUtil.getSuffix(annotationPath)
        loadingDialog = CommonProgressDialog(this)
        // The presenter gets the mode, name, suffix, id and path, and decides how the file is
        // loaded.
        presenter.loadFile(
            annotationMode,
            fName!!,
            extensionFileName,
            fId,
            annotationPath
        )
        // Sets the starting pen colour on both the swatch and the presenter, so the first stroke
        // has a colour before the user opens the colour menu.
        setStylePenColor(-0x10000)
        // Only the view for the current mode stays visible; the other is hidden.
        if (PdfConfigure.IMAGE_MODE == annotationMode) {
            mIsPdfAnnotation = false
            pdfView.visibility = View.GONE
        } else {
            mIsPdfAnnotation = true
            imageBrowser.visibility = View.GONE
        }
        //记录开始打开文件的时间点
        presenter.setFileOpenTimeStamp(TimeUtil.getCurrentTimeStamp())
    }

    /**
     * true turns annotation on: the presenter prepares the paint tools, the global mode becomes 1,
     * and the annotation bitmap is created once, sized to the current page or image. false closes
     * any open text box, drops the tool and sets the mode back to 0.
     */
    override fun openOrClosePainting(status: Boolean) {
        if (status) {
            presenter.initPaintOperation()
            PdfUtil.setAnnotationMode(1)
            // The bitmap is only created when none exists, so turning annotation off and on keeps
            // earlier drawings.
            if (presenter.getPdfAnnotateBitmap() == null) {
                if (presenter.getLoadType() == PdfConfigure.PDF_MODE) {
                    // In PDF mode the bitmap takes the current page's size both as its pixel size
                    // (truncated) and as the float size, and is tied to that page index.
                    val sizeF = pdfView.getPageSize(presenter.getCurrentPage())
                    val pdfWidth = sizeF.getWidth()
                    val pdfHeight = pdfView.getPageSize(presenter.getCurrentPage()).getHeight()
                    presenter.setPdfAnnotateBitmapData(
                        pdfWidth.toInt(),
                        pdfHeight.toInt(),
                        pdfWidth,
                        pdfHeight,
                        presenter.getCurrentPage()
                    )
                } else if (presenter.getLoadType() == PdfConfigure.IMAGE_MODE) {
                    // In image mode the source image size sets the bitmap size and the on-screen
                    // view size is passed as the float size; page -1 marks it as not tied to a
                    // page.
                    val iW = imageBrowser.sWidth
                    val iH = imageBrowser.sHeight
                    val sW = imageBrowser.width.toFloat()
                    val sH = imageBrowser.height.toFloat()
                    presenter.setPdfAnnotateBitmapData(iW, iH, sW, sH, -1)
                }
            }
        } else {
            presenter.closeTextAnnotation(
                etTextAnnotation,
                getCurrentLoadView()
            )
            presenter.setCurTool(null)
            PdfUtil.setAnnotationMode(0)
        }
    }

    /**
     * Loads the PDF as vertically scrolling pages that snap and fling one page at a time, each
     * fitted to the width. It opens at the presenter's current page, and every viewer callback
     * comes back to this activity.
     */
    override fun loadPdf(path: String?) {
        imageBrowser.visibility = View.GONE
        pdfView.visibility = View.VISIBLE
        pdfView.fromFile(File(path!!))
            .firstInit(true)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .autoSpacing(true)
            .pageSnap(true)
            .pageFling(true)
            .enableDoubletap(false)
            .enableAnnotationRendering(true)
            .spacing(0)
            .fitEachPage(true)
            .nightMode(PdfConfigure.NIGHT_MODE)
            .pageFitPolicy(FitPolicy.WIDTH)
            .defaultPage(presenter.getCurrentPage())
            .onLoad(this)
            .onError(this)
            .onTap(this)
            .onPageChange(this)
            .onPageScroll(this)
            .onDraw(this)
            .load()
    }

    /**
     * Frees the PDF view before switching to the image view, then loads the image scaled through
     * Glide with the shared loading dialog.
     */
    override fun loadImage(path: String?) {
        if (pdfView != null) {
            pdfView.recycle()
        }
        pdfView.visibility = View.GONE
        imageBrowser.visibility = View.VISIBLE
        GlideUtil.loadScaleImage(imageBrowser, path, 0.2f, loadingDialog)
        // A confirmed single tap goes to switchOtherView, and double taps are consumed so they do
        // nothing.
        imageBrowser.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                switchOtherView()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                return true
            }

            override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                return true
            }
        })
        // Scale changes go to the presenter, and each matrix change is fed back to the view as its
        // rect, so later offset and scale reads match what is shown.
        imageBrowser.setOnScaleChangeListener { scale, _, _ ->
            presenter.setCurrentScale(scale)
        }
        imageBrowser.setOnMatrixChangeListener { rectF ->
            imageBrowser.setRectConfig(rectF)
        }
        // The image view calls this activity's onDraw, where the annotations are painted over the
        // image.
        imageBrowser.setOnDrawListener(this)
    }

    /**
     * Takes the screen point at the centre of the image view and turns it into image coordinates
     * by removing the image offset. Example: screen width 1080 and x offset 40 give pointX = 540 -
     * 40 = 500. The centre point is stored only when it changed.
     */
    private fun handleImageViewCenterPoint() {
        presenter.setCurrentScale(imageBrowser.scale)
        var pointX = ScreenUtil.getScreenWidth(this) / 2 - imageBrowser.getxOffset()
        var pointY = ScreenUtil.getScreenHeight(this) / 2 - imageBrowser.yOffset

        // Returns early only when both X and Y match the stored point; a change in either one
        // stores a new PointsBean.
        if (presenter.getCenterPoint() != null && pointX == presenter.getCenterPoint()!!.pointX) {
            if (presenter.getCenterPoint() != null && pointY == presenter.getCenterPoint()!!.pointY) {
                return
            }
        }
        presenter.setCenterPoint(PointsBean(pointX, pointY))
    }

    /**
     * Sends touches to the current annotation tool before the normal view handling. The event is
     * consumed (true) whenever it was used for drawing or must not pan or zoom the content.
     * Everything else falls through to super, so the PDF or image view can scroll and zoom.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            // A second finger ends the stroke in progress right away at the event's coordinates
            // and commits it, so a pinch never keeps drawing.
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (event.pointerCount >= 2) {
                    // In annotation mode with no active stroke, the pinch is swallowed so the
                    // content cannot be zoomed.
                    if (PdfUtil.getAnnotationMode() != 0 && !mIsEnableDraw) {
                        return true
                    }
                    // The text tool swallows multi-touch so the text box position stays fixed.
                    if (presenter.getCurTool() is TextCtlDocAnnotation) {
                        return true
                    }
                    if (PdfUtil.isAnnotationMode() && mIsEnableDraw) {
                        showPaintToolbar(true)
                    }
                    if (presenter.getLoadType() == PdfConfigure.PDF_MODE) {
                        if (PdfUtil.isAnnotationMode() && mIsEnableDraw) {
                            presenter.getLastAnnotationSavePosition()?.setSaved(false)
                            // Moves from screen to page coordinates: subtract the title bar and
                            // the page's offset, add the scroll offset, then divide by zoom.
                            // Example: x=300, xOffset=-100, zoom=2 gives (300+100)/2 = 200.
                            val offset = pdfView.getPdfFile().getPageOffset(pdfView.currentPage, pdfView.zoom)
                            val y = y - pdfTitle.bottom - offset
                            presenter.getCurTool()
                                ?.touchUp(
                                    (x + Math.abs(pdfView.currentXOffset)).div(pdfView.zoom),
                                    (y - pdfView.currentYOffset).div(pdfView.zoom),
                                    presenter.getCurrentPage(),
                                    presenter.getFId()
                                )
                            // Assumes touchUp left a tool in place; when it drew something, the
                            // newest attrStack entry is drawn for good through drawLastPen.
                            if (presenter.getCurTool()!!.hasDraw()) {
                                presenter.drawLastPen(
                                    ISketchpadDraw.attrStack[ISketchpadDraw.attrStack.size - 1]
                                )
                            }
                            // Setting the same stroke type again gives a fresh tool for the next
                            // stroke.
                            presenter.setStrokeType(presenter.getCurrentStrokeType())
                            pdfView.invalidate()
                            mIsEnableDraw = false
                            mIsDrawing = false
                            return true
                        }
                    } else {
                        if (PdfUtil.isAnnotationMode() && mIsEnableDraw) {
                            presenter.getLastAnnotationSavePosition()?.setSaved(false)
                            // In image mode the first pointer is used; its coordinates lose the
                            // image offset and the title bar height and are divided by the image
                            // scale, and page -1 is passed.
                            presenter.getCurTool()
                                ?.touchUp(
                                    (event.getX(0) - imageBrowser.getxOffset()).div(imageBrowser.scale),
                                    (event.getY(0) - imageBrowser.yOffset - pdfTitle.bottom).div(
                                        imageBrowser.scale
                                    ), -1, presenter.getFId()
                                )
                            if (presenter.getCurTool()!!.hasDraw()) {
                                presenter.drawLastPen(
                                    ISketchpadDraw.attrStack[ISketchpadDraw.attrStack.size - 1]
                                )
                            }
                            presenter.setStrokeType(presenter.getCurrentStrokeType())
                            imageBrowser.invalidate()
                            mIsEnableDraw = false
                            mIsDrawing = false
                            return true
                        }
                    }
                }
            }
            MotionEvent.ACTION_DOWN -> {
                //按下位置在批注区域内时才允许批注
                if (PdfUtil.isAnnotationArea(pdfTitle, llBottomBarController, x, y)) {
                    // PDF drawing needs any non-zero annotation mode. The toolbar is hidden and
                    // drawing is allowed even if isAnnotationMode is false; in that case the event
                    // is not consumed.
                    if (presenter.getLoadType() == PdfConfigure.PDF_MODE && PdfUtil.getAnnotationMode() != 0) {
                        showPaintToolbar(false)
                        mIsEnableDraw = true
                        if (PdfUtil.isAnnotationMode()) {
                            mIsDrawing = true
                            // Creates a tool of the current stroke type if none exists yet, so
                            // touchDown always has a target.
                            if (presenter.getCurTool() == null) {
                                presenter.setStrokeType(presenter.getCurrentStrokeType())
                            }
                            val offset = pdfView.getPdfFile().getPageOffset(pdfView.currentPage, pdfView.zoom)
                            // This local y replaces the raw touch Y with the Y relative to the
                            // current page. Example: y=500, title bottom 100, page offset 0,
                            // yOffset -200, zoom 2 gives (400+200)/2 = 300.
                            val y = y - pdfTitle.bottom - offset
                            presenter.getCurTool()
                                ?.touchDown(
                                    (x + Math.abs(pdfView.currentXOffset)).div(pdfView.zoom),
                                    (y - pdfView.currentYOffset).div(
                                        pdfView.zoom
                                    )
                                )
                            return true
                        }
                    } else if (presenter.getLoadType() == PdfConfigure.IMAGE_MODE && PdfUtil.isImageAnnotationArea(imageBrowser, y)) {
                        showPaintToolbar(false)
                        mIsEnableDraw = true
                        if (PdfUtil.isAnnotationMode()) {
                            mIsDrawing = true
                            if (presenter.getCurTool() == null) {
                                presenter.setStrokeType(presenter.getCurrentStrokeType())
                            }
                            presenter.getCurTool()
                                ?.touchDown(
                                    (x - imageBrowser.getxOffset()).div(imageBrowser.scale),
                                    (y - imageBrowser.yOffset - pdfTitle.bottom).div(
                                        imageBrowser.scale
                                    )
                                )
                            return true
                        }
                    } else {
                        mIsEnableDraw = false
                    }
                } else {
                    mIsEnableDraw = false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // While annotating, a move with no active stroke is consumed, which stops the
                // content from panning under the pen.
                if (PdfUtil.getAnnotationMode() != 0 && !mIsEnableDraw) {
                    return true
                }
                if (presenter.getLoadType() == PdfConfigure.PDF_MODE) {
                    //追加批注时，PDF类型移动批注触屏坐标
                    if (PdfUtil.isAnnotationMode() && mIsEnableDraw) {
                        if (presenter.getCurTool() == null) {
                            presenter.setStrokeType(presenter.getCurrentStrokeType())
                        }
                        val offset = pdfView.getPdfFile().getPageOffset(pdfView.currentPage, pdfView.zoom)
                        val y = y - pdfTitle.bottom - offset
                        presenter.getCurTool()
                            ?.touchMove(
                                (x + Math.abs(pdfView.currentXOffset)).div(pdfView.zoom),
                                (y - pdfView.currentYOffset).div(pdfView.zoom)
                            )
                        // The PDF view is redrawn so onLayerDrawn paints the current tool's
                        // preview while the finger moves.
                        pdfView.invalidate()
                        return true
                    }
                } else {
                    //追加批注时，图片类型移动批注触屏坐标
                    if (PdfUtil.isAnnotationMode() && mIsEnableDraw) {
                        if (presenter.getCurTool() == null) {
                            presenter.setStrokeType(presenter.getCurrentStrokeType())
                        }
                        presenter.getCurTool()
                            ?.touchMove(
                                (x - imageBrowser.getxOffset()).div(imageBrowser.scale),
                                (y - imageBrowser.yOffset - pdfTitle.bottom).div(imageBrowser.scale)
                            )
                        imageBrowser.invalidate()
                        return true
                    }
                    // Without drawing, a pan of the image updates the stored centre point.
                    handleImageViewCenterPoint()
                }
            }
            MotionEvent.ACTION_UP -> {
                // The toolbar comes back when a stroke ends, matching the hide on ACTION_DOWN.
                if (PdfUtil.getAnnotationMode() != 0 && mIsEnableDraw) {
                    showPaintToolbar(true)
                }
                if (presenter.getLoadType() == PdfConfigure.PDF_MODE) {
                    //追加批注时，PDF类型处理批注触屏
                    if (PdfUtil.isAnnotationMode() && mIsEnableDraw) {
                        mIsDrawing = false
                        // Shape and pen strokes are committed on up; the text style instead opens
                        // a text box at the touch point.
                        if (presenter.getCurrentStrokeType() != WhiteBoardView.STYLE_TEXT) {
                            presenter.getLastAnnotationSavePosition()?.setSaved(false)
                            val offset = pdfView.getPdfFile().getPageOffset(pdfView.currentPage, pdfView.zoom)
                            val y = y - pdfTitle.bottom - offset
                            presenter.getCurTool()
                                ?.touchUp(
                                    (x + Math.abs(pdfView.currentXOffset)).div(pdfView.zoom),
                                    (y - pdfView.currentYOffset).div(pdfView.zoom),
                                    presenter.getCurrentPage(),
                                    presenter.getFId()
                                )
                            if (presenter.getCurTool()!!.hasDraw()) {
                                presenter.drawLastPen(
                                    ISketchpadDraw.attrStack[ISketchpadDraw.attrStack.size - 1]
                                )
                            }
                            presenter.setStrokeType(presenter.getCurrentStrokeType())
                            pdfView.invalidate()
                        } else if (presenter.getCurrentStrokeType() == WhiteBoardView.STYLE_TEXT) {//显示输入框
                            // Passes the screen point for the text box and the page-relative
                            // point. For that point, Y is the scroll plus the touch Y, minus the
                            // page offset and title bar, divided by zoom.
                            presenter.handleTextAnnotation(
                                etTextAnnotation,
                                pdfView,
                                presenter.getCurrentScale(),
                                x,
                                y,
                                (x + Math.abs(pdfView.currentXOffset)).div(pdfView.zoom),
                                (Math.abs(pdfView.currentYOffset) - pdfView.getPdfFile().getPageOffset(
                                    pdfView.currentPage,
                                    pdfView.zoom
                                ) + y - pdfTitle.bottom).div(pdfView.zoom),
                                presenter.getCurrentPage(),
                                presenter.getFId()
                            )
                        }
                        return true
                    }
                    // Without drawing, lifting the finger after a pan or zoom updates the stored
                    // centre point.
                    handlePdfViewCenterPoint()
                } else {
                    //追加批注时，图片类型处理批注触屏
                    if (PdfUtil.isAnnotationMode() && mIsEnableDraw) {
                        mIsDrawing = false
                        if (presenter.getCurrentStrokeType() != WhiteBoardView.STYLE_TEXT) {
                            presenter.getLastAnnotationSavePosition()?.setSaved(false)
                            logE(
                                "批注",
                                "pdf:touchUp:${x}," + "${y}，${imageBrowser.getxOffset()},${imageBrowser.scale}"
                            )
                            // In image mode the stroke is closed with -1 for both the page and the
                            // file id.
                            presenter.getCurTool()
                                ?.touchUp(
                                    (x - imageBrowser.getxOffset()).div(imageBrowser.scale),
                                    (y - imageBrowser.yOffset - pdfTitle.bottom).div(imageBrowser.scale),
                                    -1,
                                    -1
                                )
                            if (presenter.getCurTool()!!.hasDraw()) {
                                presenter.drawLastPen(
                                    ISketchpadDraw.attrStack[ISketchpadDraw.attrStack.size - 1]
                                )
                            }
                            presenter.setStrokeType(presenter.getCurrentStrokeType())
                            imageBrowser.invalidate()
                        } else if (presenter.getCurrentStrokeType() == WhiteBoardView.STYLE_TEXT) {//显示输入框
                            // Opens the image-mode text box with screen coordinates and
                            // image-space coordinates, and no page index.
                            presenter.handleTextAnnotation(
                                etTextAnnotation,
                                imageBrowser,
                                presenter.getCurrentScale(),
                                x,
                                y,
                                (x - imageBrowser.getxOffset()).div(imageBrowser.scale),
                                (y - imageBrowser.yOffset - pdfTitle.bottom).div(imageBrowser.scale),
                                -1,
                                presenter.getFId()
                            )
                        }
                        return true
                    }
                    handleImageViewCenterPoint()
                }
            }
            else -> {
            }
        }

        return super.dispatchTouchEvent(event)
    }

    /**
     * Jumps the PDF view and updates the page label right away, without waiting for onPageChanged.
     */
    override fun pdfPageJump(targetPage: Int, withAnimation: Boolean) {
        pdfView.jumpTo(targetPage, withAnimation)
        setPage(targetPage, pdfView.pageCount)
    }

    override fun pdfScroll(x: Float, y: Float) {
        if (pdfView.pdfFile != null) {
            // The given Y is taken as relative to the current page, so that page's offset at the
            // current scale is subtracted to get an absolute scroll position.
            val offset = pdfView.pdfFile.getPageOffset(presenter.getCurrentPage(), presenter.getCurrentScale())
            pdfView.moveTo(x, y - offset)
        }
    }

    override fun imageScroll(x: Int, y: Int) {
        if (imageBrowser != null) {
            imageBrowser.moveTo(x, y)
        }
    }

    override fun toast(hint: String) {
        ToastUtil.show(hint)
    }

    override fun pdfZoom(scaleX: Float, scaleY: Float, scale: Float, animation: Boolean) {
        // When both coordinates are 0 there is no focal point, so the zoom uses the view's default
        // centre; otherwise it is centred on (scaleX, scaleY).
        if (scaleX == 0f && scaleY == 0f) {
            if (animation) {
                pdfView.zoomWithAnimation(scale)
            } else {
                pdfView.zoomTo(scale)
            }
        } else {
            if (animation) {
                pdfView.zoomWithAnimation(scaleX, scaleY, scale)
            } else {
                pdfView.zoomCenteredRelativeTo(scale, PointF(scaleX, scaleY))
            }
        }
    }

    override fun imageZoom(scale: Float) {
        imageBrowser.scale = scale
    }

    override fun refreshPDFView() {
        if (pdfView != null) {
            pdfView.invalidate()
        }
    }

    override fun refreshPhotoView() {
        if (imageBrowser != null) {
            imageBrowser.invalidate()
        }
    }

    override fun initPageTurnLayout(status: Boolean) {
    }

    override fun setEtPageHint(view: EditText?, startNum: Int, pageCount: Int) {
    }

    /**
     * Puts a flat colour drawable in the swatch's top compound slot with the same bounds as the
     * old drawable, so its size stays the same. The layout must give the view a top drawable,
     * otherwise reading its bounds fails.
     */
    private fun setStylePenColor(color: Int) {
        val bitmap = ColorDrawable(color).current
        val drawable = tvStylePenColor.compoundDrawables[1]
        bitmap.bounds = drawable.bounds
        tvStylePenColor.setCompoundDrawables(null, bitmap, null, null)
        presenter.setStrokeColor(color)
    }

    override fun showPaintToolbar(isShow: Boolean) {
    }

    /**
     * Resets all six tool buttons to the bar background for the day or night theme and returns the
     * highlight colour. The caller then paints the chosen button with it, so only one button stays
     * highlighted.
     */
    private fun selectBottomBar(): Int {
        val barColor: Int
        val textSeleColor: Int
        if (SettingActivity.NIGHT_MODE == 1) {
            barColor = ContextCompat.getColor(this, R.color.colorCommonBody_night)
            textSeleColor =
                ContextCompat.getColor(this, R.color.colorAnnotationBottomBarTextSelect_night)
        } else {
            barColor = ContextCompat.getColor(this, R.color.colorCommonBody)
            textSeleColor =
                ContextCompat.getColor(this, R.color.colorAnnotationBottomBarTextSelect)
        }
        tvStylePen.setBackgroundColor(barColor)
        tvStyleEraser.setBackgroundColor(barColor)
        tvStyleArrow.setBackgroundColor(barColor)
        tvStylePenSize.setBackgroundColor(barColor)
        tvStylePenColor.setBackgroundColor(barColor)
        tvMore.setBackgroundColor(barColor)
        return textSeleColor
    }

    /**
     * Creates a new popup each time. menuOnclick in fill mode builds the rows, and a click runs
     * menuOnclick again in apply mode on the same list. The clicked position is then stored per
     * type so the next popup reopens with that row highlighted.
     */
    private fun showToolMenuPopup(v: View, type: Int) {
        val list = arrayListOf<String>()
        menuOnclick(type, 0, list, true)
        mPdfMenuPopup = PdfMenuPopup(this)
        mPdfMenuPopup?.setData(list, type, object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
                v: View,
                position: Int
            ) {
                menuOnclick(type, position, list, false)
                when (type) {
                    0 -> {
                        mSelectColorPos = position
                    }
                    1 -> {
                        mSelectPenSizePos = position
                    }
                    2 -> {
                        mSelectMorePos = position
                    }
                }
                mPdfMenuPopup?.setSelect(position)
                mPdfMenuPopup?.dismiss()
            }
        })
        // Types 0, 1 and 2 map to colour, pen size and shapes; any other type falls back to the
        // colour selection.
        var pos = when (type) {
            0 -> {
                mSelectColorPos
            }
            1 -> {
                mSelectPenSizePos
            }
            2 -> {
                mSelectMorePos
            }
            else -> {
                mSelectColorPos
            }
        }
        mPdfMenuPopup?.setSelect(pos)
        mPdfMenuPopup?.showAtLocation(v)
    }

    /**
     * isSetValue=true only fills the list with row labels; false applies the row at position, so
     * both calls must use the same list.
     */
    private fun menuOnclick(type: Int, position: Int, list: ArrayList<String>, isSetValue: Boolean) {
        when (type) {
            0 -> {
                if (isSetValue) {
                    list.addAll(WhiteBoardBitmapUtil.colorDataList.toList())
                } else {
                    // Colour rows are "r:g:b" decimal strings; for example "255:0:0" is split into
                    // three parts and given to Color.rgb as 255, 0, 0.
                    val color =
                        list[position].split(":")
                    setStylePenColor(
                        Color.rgb(
                            Integer.parseInt(color[0]),
                            Integer.parseInt(color[1]),
                            Integer.parseInt(color[2])
                        )
                    )
                }
            }
            1 -> {
                if (isSetValue) {
                    list.add(getString(R.string.pdf_fine))
                    list.add(getString(R.string.pdf_in))
                    list.add(getString(R.string.pdf_crude))
                } else {
                    // Row 0 maps to width 3, row 1 to 10, and any other row to 15.
                    val penSize = when (position) {
                        0 -> {
                            3
                        }
                        1 -> {
                            10
                        }
                        else -> 15
                    }
                    presenter.setPenSize(penSize)
                }

            }
            2 -> {
                if (isSetValue) {
                    list.add(getString(R.string.pdf_text))
                    list.add(getString(R.string.pdf_rectangle))
                    list.add(getString(R.string.pdf_round))
                    list.add(getString(R.string.pdf_straight_line))
                } else {
                    // The rows follow the order added above (text, rectangle, oval, line); any
                    // other position does nothing.
                    when (position) {
                        0 -> {
                            presenter.setStrokeType(WhiteBoardView.STYLE_TEXT)
                        }
                        1 -> {
                            presenter.setStrokeType(WhiteBoardView.STYLE_RECT)
                        }
                        2 -> {
                            presenter.setStrokeType(WhiteBoardView.STYLE_OVAL)
                        }
                        3 -> {
                            presenter.setStrokeType(WhiteBoardView.STYLE_LINE)
                        }

                    }
                }
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvStylePen -> {
                //画笔
                mSelectMorePos = -1
                tvStylePen.setBackgroundColor(selectBottomBar())
                presenter.setStrokeType(WhiteBoardView.STYLE_PEN)
            }
            R.id.tvStyleEraser -> {
                //橡皮擦
                mSelectMorePos = -1
                tvStyleEraser.setBackgroundColor(selectBottomBar())
                presenter.setStrokeType(WhiteBoardView.STYLE_ERASER)
            }
            R.id.tvStyleArrow -> {
                //箭头;画线
                mSelectMorePos = -1
                tvStyleArrow.setBackgroundColor(selectBottomBar())
                presenter.setStrokeType(WhiteBoardView.STYLE_ARROW)
            }
            // The size and colour buttons open their popup as well as being highlighted; they
            // leave the current stroke type alone.
            R.id.tvStylePenSize -> {
                //设置画笔大小
                tvStylePenSize.setBackgroundColor(selectBottomBar())
                showToolMenuPopup(tvStylePenSize, 1)
            }
            R.id.tvStylePenColor -> {
                //画笔颜色
                showToolMenuPopup(tvStylePenColor, 0)
                tvStylePenColor.setBackgroundColor(selectBottomBar())
            }

            R.id.tvMore -> {
                //更多：文本框、矩形、圆、直线
                showToolMenuPopup(tvMore, 2)
                tvMore.setBackgroundColor(selectBottomBar())
            }
            // Undo, redo and the annotation on/off toggle are handled by the three title-bar edit
            // buttons.
            R.id.tvEditBtnOne -> {
                presenter.undo()
            }
            R.id.tvEditBtnTwo -> {
                presenter.restore()
            }
            R.id.tvEditBtnThree -> {
                annotationState()
            }
            R.id.tv_exit -> {
                btnFinish()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pdf
    }

    /**
     * Toggles the drawing tools. Hiding them switches to the move style so touches pan and zoom.
     * Showing them either turns annotation on for the first time or goes back to the stroke type
     * in use before moving.
     */
    private fun annotationState() {
        // In image mode this tells onDraw to reset the image zoom to at least 1 on the next frame.
        if (!mIsPdfAnnotation) {
            mIsClickEdit = true
        }
        if (llBottomBarController.visibility == View.VISIBLE) {
            llBottomBarController.visibility = View.GONE
            tvEditBtnOne.visibility = View.GONE
            tvEditBtnTwo.visibility = View.GONE
            selectBottomBar()
            presenter.setStrokeType(WhiteBoardView.STYLE_MOVE)
        } else {
            llBottomBarController.visibility = View.VISIBLE
            tvEditBtnOne.visibility = View.VISIBLE
            tvEditBtnTwo.visibility = View.VISIBLE
            if (PdfUtil.getAnnotationMode() == 0) {
                openOrClosePainting(true)
            } else {
                presenter.setStrokeType(presenter.getBeforeMovingStrokeType())
            }
        }
    }

    /**
     * Called by the PDF viewer once the document is ready: records the page count and current
     * page, updates the label and closes the loading dialog. On the first load it also reports the
     * current zoom and page-relative translation to the presenter.
     */
    override fun loadComplete(nbPages: Int) {
        presenter.setTotalPage(nbPages)
        presenter.setCurrentPage(pdfView.currentPage)
        setPage(pdfView.currentPage, nbPages)
        if (presenter.getFileLoading()) {
            presenter.checkZoomAndTransInPresentation(
                pdfView.zoom, -pdfView.currentXOffset, -pdfView.currentYOffset -
                        pdfView.getPdfFile().getPageOffset(pdfView.currentPage, pdfView.zoom)
            )
            presenter.setFileLoading(false)
        }
        if (presenter.getFileLoading()) {
            if (presenter.getCurrentPage() != 0) {
                presenter.jumpPage(presenter.getCurrentPage(), false)
            } else {
                presenter.checkZoomAndTransInPresentation(1f, 0f, 0f)
                presenter.setFileLoading(false)
                presenter.refreshView()
            }
        }
        stopLoading()
    }

    /**
     * Any load error shows a single-button dialog, and confirming it closes the activity.
     */
    override fun onError(t: Throwable?) {
        loadingDialog?.dismiss()
        DialogNewInterface(this).setText(getString(R.string.pdf_open_error))
            .setSingleCancel(getString(R.string.resource_sure))
            .setOnCancelClickListener {
                finish()
            }
            .show()
    }

    override fun onTap(e: MotionEvent?): Boolean {

        // Only the down action of a tap switches views, and the tap is always reported as handled.
        if (e != null && e.action == MotionEvent.ACTION_DOWN) {
            switchOtherView()
        }
        return true
    }

    /**
     * Gives other classes access to the text-annotation input box and to whichever content view is
     * active for the loaded file type.
     */
    fun getEtTextAnnotation(): EditText {
        return etTextAnnotation
    }

    fun getCurrentLoadView(): View {
        return if (presenter.getLoadType() == PdfConfigure.PDF_MODE)
            pdfView else imageBrowser
    }

    /**
     * On a real page change it moves the stored centre point to the start or end of the new page
     * and updates the label and presenter. On every call it rebuilds the annotation bitmap for the
     * current page and redraws that page's strokes from the shared stack.
     */
    override fun onPageChanged(page: Int, pageCount: Int) {
        if (presenter.getCurrentPage() != page) {
            // Going forward one page puts the centre at half the screen height, near the top of
            // the new page. Going back one page puts it at half a screen above the page's bottom.
            // Example: page height 800, zoom 1.5, screen 1920 gives 1200 - 960 = 240.
            if (page >= 0 && page == presenter.getCurrentPage() + 1) {
                presenter.getCenterPoint()?.pointY =
                    ScreenUtil.getScreenHeight(this).toFloat() / 2

            } else if (page >= 0 && page == presenter.getCurrentPage() - 1) {
                presenter.getCenterPoint()?.pointY =
                    pdfView.getPageSize(page).height * pdfView.zoom - ScreenUtil.getScreenHeight(this) / 2
            }
            mIsPageShow = false
            setPage(page, pageCount)
            presenter.pdfPageTurnListener(page)
        }
        if (presenter.getFileLoading()) {
            presenter.setFileLoading(false)
        }
        // The canvas is cleared before rebuilding so strokes from the previous page do not appear
        // on the new one.
        presenter.clearPdfAnnotateCanvas()
        presenter.setPdfAnnotateBitmapData(
            pdfView.getPageSize(presenter.getCurrentPage()).width.toInt(),
            pdfView.getPageSize(presenter.getCurrentPage()).height.toInt(),
            pdfView.getPageSize(presenter.getCurrentPage()).width,
            pdfView.getPageSize(presenter.getCurrentPage()).height,
            pdfView.currentPage
        )
        presenter.drawAnotherPageAnnotation(
            ISketchpadDraw.attrStack
        )
    }

    private fun setPage(page: Int, pageCount: Int) {
        // Turns the 0-based page into a 1-based label; for example page 0 of 5 shows "1/5".
        val pageStirng = "${page + 1}/$pageCount"
        tvPageText.text = pageStirng
    }

    /**
     * Shows the page label and hides it after 2000 ms. If the named timer already exists it is
     * reset rather than added again, so scrolling keeps pushing the hide back and no duplicate
     * timers are created.
     */
    private fun pageVisibility() {
        if (tvPageText.visibility != View.VISIBLE) {
            tvPageText.visibility = View.VISIBLE
        }
        if (Timer.contains("pdfPageTime")) {
            Timer.reSet("pdfPageTime", 2000)
        } else {
            //页码显示2秒后隐藏
            Timer.addTimerNotify("pdfPageTime", 2000L, TimeUnit.MILLISECONDS)
                .event { tvPageText.visibility = View.GONE }
                .start()
        }
    }

    override fun switchOtherView() {
    }

    override fun onPageScrolled(page: Int, positionOffset: Float) {
        // The centre point is only updated while the scroll is a fling, because ordinary drags
        // update it on ACTION_UP.
        val isScrollerFling = pdfView.animationManager.isScrollerFling
        if (isScrollerFling) {
            handlePdfViewCenterPoint()
        }
        pageVisibility()
    }

    /**
     * Takes the view's pivot point in page coordinates and keeps Y at least one pivot away from
     * the top and bottom of the page. Example: page height 1000, zoom 1, pivotY 400 keeps Y
     * between 400 and 600. The lower bound is applied last, so on a page shorter than the view Y
     * ends up at pivotY.
     */
    private fun handlePdfViewCenterPoint() {
        if (pdfView.pdfFile != null) {
            presenter.setCurrentScale(pdfView.zoom)
            val pointX = -pdfView.currentXOffset + pdfView.pivotX
            var pointY = -pdfView.currentYOffset - pdfView.pdfFile.getPageOffset(
                pdfView.currentPage,
                pdfView.zoom
            ) + pdfView.pivotY
            val pdfHeight = pdfView.getPageSize(pdfView.currentPage).height * pdfView.zoom
            if (pointY > pdfHeight - pdfView.pivotY) {
                pointY =
                    pdfView.getPageSize(pdfView.currentPage).height * pdfView.zoom - pdfView.pivotY
            }
            if (pointY < pdfView.pivotY) {
                pointY = pdfView.pivotY
            }

            // Like the image version, it saves only when X or Y differs from the stored point.
            if (presenter.getCenterPoint() != null && pointX == presenter.getCenterPoint()!!.pointX) {
                if (presenter.getCenterPoint() != null && pointY == presenter.getCenterPoint()!!.pointY) {
                    return
                }
            }
            presenter.setCenterPoint(PointsBean(pointX, pointY))
        }
    }

    override fun show_hideZoomLayout(show: Boolean) {
    }

    /**
     * Paints the image annotations. The canvas is clipped to the image's on-screen bounds, moved
     * to the image's origin and scaled, so strokes stored in image coordinates land on the right
     * pixels. On the first frame after loading it also reports the scale and sets up the
     * annotation bitmap.
     */
    override fun onDraw(canvas: Canvas?) {
        if (canvas == null)
            return
        if (presenter.getFileLoading()) {
            presenter.checkZoomAndTransInPresentation(imageBrowser.scale, 0f, 0f)
            presenter.setFileLoading(false)
            presenter.clearPdfAnnotateCanvas()
            presenter.setPdfAnnotateBitmapData(
                imageBrowser.sWidth, imageBrowser.sHeight,
                imageBrowser.width.toFloat(), imageBrowser.height.toFloat(), -1
            )
        }
        canvas.clipRect(
            imageBrowser.getxOffset(),
            imageBrowser.yOffset,
            imageBrowser.getxBottom(),
            imageBrowser.yBottom,
            Region.Op.INTERSECT
        )
        canvas.translate(imageBrowser.getxOffset(), imageBrowser.yOffset)
        // After the edit toggle in image mode, the zoom is raised to at least 1 once and the flag
        // is cleared. On every other frame the presenter's scale follows the view's scale.
        if (mIsClickEdit) {
            imageZoom(if (presenter.getCurrentScale() < 1) 1f else presenter.getCurrentScale())
            mIsClickEdit = false
            canvas.scale(presenter.getCurrentScale(), presenter.getCurrentScale())
        } else {
            presenter.setCurrentScale(imageBrowser.scale)
            canvas.scale(presenter.getCurrentScale(), presenter.getCurrentScale())
        }
        // Page -1 selects the image strokes stored in the shared stack for this file id.
        presenter.drawBitmapBySet(
            ISketchpadDraw.attrStack,
            presenter.getFId(),
            -1,
            canvas
        )
        // The eraser preview shows only during a stroke, and the text tool's preview is never
        // drawn because its input is the EditText.
        if (presenter.getCurTool() is EraserCtl && !mIsDrawing) {
            return
        }
        if (presenter.getCurTool() != null && presenter.getCurTool() !is TextCtlDocAnnotation) {
            presenter.getCurTool()?.draw(canvas)
        }

    }

    /**
     * Called by the PDF viewer for each displayed page. It scales by the viewer zoom so
     * page-coordinate strokes match the rendered page, then draws that page's strokes and the live
     * tool preview.
     */
    override fun onLayerDrawn(
        canvas: Canvas?,
        pageWidth: Float,
        pageHeight: Float,
        displayedPage: Int
    ) {
        canvas?.scale(pdfView.zoom, pdfView.zoom)
        presenter.drawBitmapBySet(
            ISketchpadDraw.attrStack,
            presenter.getFId(),
            displayedPage,
            canvas
        )
        if (presenter.getCurTool() is EraserCtl && !mIsDrawing) {
            return
        }
        if (presenter.getCurTool() != null && presenter.getCurTool() !is TextCtlDocAnnotation) {
            presenter.getCurTool()!!.draw(canvas)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is handled on key up only, and the event is always consumed so the normal back
        // action never runs.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            backButtonPressed()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Asks for confirmation only when annotation mode is on and at least one stroke exists.
     * Confirming clears the tool and mode before closing; otherwise the activity closes at once.
     */
    private fun backButtonPressed() {
        if (PdfUtil.getAnnotationMode() != 0 && ISketchpadDraw.attrStack.size != 0) {
            DialogNewInterface(this).setText(getString(R.string.pdf_exit_annotation))
                .setOnOkClickListener {
                    presenter.setCurTool(null)
                    PdfUtil.setAnnotationMode(0)
                    finish()
                }.show()
            return
        }
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The presenter gets ORIENTATION_PORTRAIT for portrait, 0 for landscape and undefined, and
        // nothing for square.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                //竖屏
                presenter.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                //横屏
                presenter.setScreenOrientation(0)
            }
            Configuration.ORIENTATION_SQUARE -> {
                //方屏
            }
            Configuration.ORIENTATION_UNDEFINED -> {
                presenter.setScreenOrientation(0)
            }
        }
    }

    /**
     * Row 0 saves the annotations (to the album for images, to downloads for PDFs) and row 1
     * closes without saving. The dialog is dismissed after either choice.
     */
    private fun btnFinish() {
        val choiceItem = arrayListOf<String>()
        if (presenter.getLoadType() == PdfConfigure.IMAGE_MODE) {
            choiceItem.add(getString(R.string.save_album))
        } else {
            choiceItem.add(getString(R.string.save_download))
        }
        choiceItem.add(getString(R.string.pdf_give_up_annotation))
        mBottomMenuDialog = BottomMenuDialog(this, choiceItem, object :
            BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
                v: View,
                position: Int
            ) {
                when (position) {
                    0 -> {
                        saveAnnotation()
                    }
                    1 -> {
                        finish()
                    }
                }
                mBottomMenuDialog.dismiss()
            }
        })
        mBottomMenuDialog.show()
    }

    /**
     * Closes any open text box first. Then it stops with a message if there are no strokes or the
     * latest annotation is already saved, and otherwise saves as a PDF or as a PNG snapshot of the
     * image view.
     */
    private fun saveAnnotation() {
        presenter.closeTextAnnotation(
            etTextAnnotation,
            getCurrentLoadView()
        )
        if (ISketchpadDraw.attrStack.size == 0) {
            ToastUtil.show(R.string.pdf_null_doc_annotation)
            return
        }
        // There must be a last save position here; the !! throws if the presenter has none.
        if (presenter.getLastAnnotationSavePosition()!!.isSaved) {
            ToastUtil.show(R.string.pdf_not_need_save_repeat)
            return
        }
        if (presenter.getLoadType() == PdfConfigure.PDF_MODE) {
            // Passes the PDF's page sizes so the presenter can place each page's strokes on the
            // saved document.
            presenter.saveToPdf(presenter.getFileOpenTimeStamp(), presenter.getFId(), presenter.getFName(), pdfView.pdfFile.pageSizes)
        } else if (presenter.getLoadType() == PdfConfigure.IMAGE_MODE) {
            // The image zoom goes back to 1 before the snapshot, so the saved PNG is taken at
            // unscaled size.
            imageBrowser.scale = 1f
            presenter.saveBitmap(
                presenter.getFileOpenTimeStamp(),
                presenter.getFId(),
                presenter.getFName(), "png", BitmapUtil.getSnapshot(imageBrowser)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            //选择保存目录后保存批注
            1 -> {
                // Request 1 returns an FxFileDialogArgs under "extradata". The save is retried
                // only when DialogResult is 1 and the chosen directory is not empty.
                val bundle = data?.extras
                val result =
                    bundle?.getSerializable("extradata") as? FxFileDialogArgs
                if (result != null && result.DialogResult == 1) {
                    val s = result.fileDir
                    if (!StringUtil.isEmpty(s)) {
                        presenter.setTargetDir(s)
                        saveAnnotation()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Clears the shared annotation state in order (tool, save position, mode, lists, attribute
     * stack, bitmap), so the static stack and global mode do not carry over into the next viewer.
     */
    override fun finish() {
        presenter.setCurTool(null)
        presenter.reserveLastAnnotationSavePosition()
        PdfUtil.setAnnotationMode(0)
        presenter.cleanWithDrawAnnotationLists()
        presenter.clearISketpadAttrStack()
        presenter.releasePdfAnnotateBitmap()
        super.finish()
    }

    override fun stopLoading() {
        loadingDialog?.dismiss()
    }

    override fun showLoading() {
        loadingDialog?.show()
    }

}
