/*
 * Drives annotation of a PDF shown in a PdfActivity: it picks the active drawing tool from a
 * stroke type, draws stored annotation attributes for one page onto an off-screen ARGB bitmap, and
 * paints that bitmap onto the view canvas. Tool choice goes through setStrokeType, which the
 * strokeColor and penSize setters call again to rebuild the tool with new settings; leaving text
 * mode first commits pending text through closeTextAnnotation. Text edits are committed by drawing
 * the newest entry of ISketchpadDraw.attrStack into pdfAnnotateCanvas. setPdfAnnotateBitmapData
 * must run before page drawing, and renderPage decides which attributes reach the bitmap. A
 * separate stack keeps withdrawn operations for restore, and both save methods finish the activity
 * once their background task reports success.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.mvp.presenter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import android.widget.EditText
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.base.BasePresenter
import com.branevia.futureclassroom.mvpmodule.pdf.PdfActivity
import com.branevia.futureclassroom.mvpmodule.pdf.asyncTask.DocAnnotationSave2LocalAsyn
import com.branevia.futureclassroom.mvpmodule.pdf.bean.AnnotationSavePositionBean
import com.branevia.futureclassroom.mvpmodule.pdf.bean.AnnotationWithdrawBean
import com.branevia.futureclassroom.mvpmodule.pdf.configure.PdfConfigure
import com.branevia.futureclassroom.mvpmodule.pdf.mvp.contract.AnnotationContract
import com.branevia.futureclassroom.mvpmodule.pdf.utils.FileOpenUtil
import com.branevia.futureclassroom.mvpmodule.pdf.utils.PdfUtil
import com.branevia.futureclassroom.mvpmodule.whiteboard.asy.BitmapSaveToLocalTask
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.ArrowCtl
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.EraserCtl
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.LineCtl
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.OvalCtl
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.PenCtl
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.RectCtl
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.TextCtl
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.TextCtlDocAnnotation
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.BitmapSaveResult
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ISketchpadDraw
import com.branevia.futureclassroom.mvpmodule.whiteboard.utils.WhiteBoardBitmapUtil
import com.branevia.futureclassroom.mvpmodule.whiteboard.widget.WhiteBoardStack
import com.branevia.futureclassroom.mvpmodule.whiteboard.widget.WhiteBoardView
import com.branevia.futureclassroom.utils.KeyBoardUtil
import com.branevia.futureclassroom.utils.logI
import com.branevia.futureclassroom.utils.StringUtil
import com.branevia.futureclassroom.utils.ToastUtil
import com.shockwave.pdfium.util.SizeF
import java.io.File
import java.util.Stack

/**
 * PDF批注的Presenter，负责画笔工具切换与批注Bitmap的绘制
 */
class AnnotationPresenter(mAnnotationView: AnnotationContract.AnnotationView?, isHasEvent: Boolean?) :
        BasePresenter<AnnotationContract.AnnotationView, AnnotationContract.AnnotationModel>(mAnnotationView!!, isHasEvent!!),
        AnnotationContract.AnnotationPresenter ,EraserCtl.OnEraserListener{

    /**
     * Declared before mContext, so it is already set when mContext reads activity() from it during
     * construction; the constructor throws on a null view or flag because of the !! casts.
     */
    var mAnnotationView: AnnotationContract.AnnotationView? = mAnnotationView

    /**
     * 画笔颜色
     */
    var strokeColor = Color.RED
        set(value) {
            // The field is stored before the tool is rebuilt, so setStrokeType reads the new
            // colour; with no tool (move mode) or the eraser, only the value is kept.
            field = value
            // The text tool keeps its instance and only recolours the edit box, so the typed text
            // survives; every other drawing tool is recreated.
            if (curTool != null && curTool !is EraserCtl) {
                if (curTool is TextCtlDocAnnotation) {
                    (curTool as TextCtlDocAnnotation).setEditTextColor(value)
                } else {
                    //选择其它的色卡
                    setStrokeType(currentStrokeType)
                }
            }
        }

    /**
     * Starts at the first entry of the shared size table; initPaintOperation assigns it again
     * after the pen exists.
     */
    var penSize = WhiteBoardBitmapUtil.sizeSelctValue[0]
        set(value) {
            // Text and eraser tools take no pen size, so they are left as they are.
            field = value
            if (curTool != null && curTool !is EraserCtl && curTool !is TextCtlDocAnnotation) {
                setStrokeType(currentStrokeType)
            }
        }

    /**
     * 根据设置画笔属性
     * 1:铅笔2:橡皮3:文本输入,4:直接矩形,5:框选矩形 未填色,6:椭圆,未填色标准化坐标,7椭圆填充标准化坐标 8:直线,9:箭头 10:几何图形移动包括矩形圆 11:拍照批注独有的
     */
    @ISketchpadDraw.DrawType
    var currentStrokeType = 0

    /**
     * 橡皮擦的回退列表对象之类
     */
    private var whiteBoardStack: WhiteBoardStack? = null

    /**
     * 保存当前的类型
     */
    var curTool: ISketchpadDraw? = null

    //批注数据存储
    var lastAnnotationSavePosition: AnnotationSavePositionBean? = null
    //用户批注操作的回退集合
    var userAnnotationWithDrawLists: Stack<AnnotationWithdrawBean>? = null

    /**
     * Page-sized off-screen layer that holds the drawn annotations; null until
     * setPdfAnnotateBitmapData runs and again after clear or release.
     */
    var pdfAnnotateBitmap: Bitmap? = null
    /**
     * Wraps pdfAnnotateBitmap, so drawing on it changes that bitmap; the two are created and
     * dropped together.
     */
    var pdfAnnotateCanvas: Canvas? = null
    //绘制pdf中任意页数的bitmap宽度
    var wBitmap: Int = 0
    //绘制pdf中任意页数的bitmap高度
    var hBitmap: Int = 0

    //当前渲染的页码
    var renderPage: Int = 0
    /**
     * Later cast to PdfActivity and Activity, so the view's activity() must return a PdfActivity
     * or those calls throw.
     */
    private val mContext: Context = this.mAnnotationView!!.activity()

    //处于几何图形移动时的前一次类型保存
    var beforeMovingStrokeType = WhiteBoardView.STYLE_PEN

    //保存到本地的目标地址
    var targetPath = ""
    //保存到本地的目标文件夹
    var targetDir = ""

    /**
     * 初始化操作
     */
    fun initPaintOperation() {
        // A new stack on every call, handed to each eraser tool built afterwards; erasers built
        // before keep the old one.
        whiteBoardStack = WhiteBoardStack()
        // setStrokeType(WhiteBoardView.STYLE_PEN) runs first so curTool is non-null. Each of the
        // next two assignments then rebuilds the pen with the new colour and size.
        setStrokeType(WhiteBoardView.STYLE_PEN)
        // Sets the colour from index 3 of the shared colour table, and the setter rebuilds the
        // pen.
        strokeColor = WhiteBoardBitmapUtil.colorSelctValue[3]
        penSize = WhiteBoardBitmapUtil.sizeSelctValue[0]
        // The position bean and the withdraw stack are kept if present, so calling this again
        // resets only the tool, colour and size.
        if (lastAnnotationSavePosition == null) {
            lastAnnotationSavePosition = AnnotationSavePositionBean()
        }
        //用户的标注撤销栈
        if (userAnnotationWithDrawLists == null) {
            userAnnotationWithDrawLists = Stack()
        }
    }

    /**
     * 根据选择的线型选择要画的线型
     */
    override fun setStrokeType(type: Int) {
        // Move mode records the type in use before currentStrokeType is changed below; the order
        // matters because that line overwrites it.
        if (type == WhiteBoardView.STYLE_MOVE) {
            //保存之前的属性
            beforeMovingStrokeType = currentStrokeType
            //移动几何图形的标签
            PdfUtil.setAnnotationMode(2)
        } else {
            PdfUtil.setAnnotationMode(1)
        }
        // Only an actual change of type runs this block; picking the same type again skips it but
        // still rebuilds the tool below.
        if (currentStrokeType != type) {
            // The text is committed before currentStrokeType changes, because closeTextAnnotation
            // acts only while the type is still STYLE_TEXT.
            if (currentStrokeType == WhiteBoardView.STYLE_TEXT) {
                closeTextAnnotation((mContext as PdfActivity).getEtTextAnnotation(), (mContext as PdfActivity).getCurrentLoadView())
            }
            currentStrokeType = type
        }
        // A type with no branch leaves curTool as it was; move mode sets it to null, which the
        // colour and size setters skip.
        when (type) {
            WhiteBoardView.STYLE_PEN -> curTool = PenCtl(mContext, penSize, strokeColor)

            // This presenter is passed as the eraser listener, so erase events arrive at onEraser.
            WhiteBoardView.STYLE_ERASER -> curTool = EraserCtl(mContext, whiteBoardStack, this, true)

            WhiteBoardView.STYLE_TEXT -> curTool = TextCtlDocAnnotation(mContext, (mContext as PdfActivity).getEtTextAnnotation(), strokeColor)

            WhiteBoardView.STYLE_FILL_RECT -> curTool = RectCtl(mContext, penSize, strokeColor, true)

            WhiteBoardView.STYLE_RECT -> curTool = RectCtl(mContext, penSize, strokeColor, false)

            WhiteBoardView.STYLE_OVAL -> curTool = OvalCtl(mContext, penSize, strokeColor, false)

            WhiteBoardView.STYLE_FILL_OVAL -> curTool = OvalCtl(mContext, penSize, strokeColor, true)

            WhiteBoardView.STYLE_LINE -> curTool = LineCtl(mContext, penSize, strokeColor)

            WhiteBoardView.STYLE_ARROW -> curTool = ArrowCtl(mContext, penSize, strokeColor)

            WhiteBoardView.STYLE_MOVE -> //几何图形移动
                curTool = null

        }
    }

    /**
     * 将批注Bitmap绘制到画布
     */
    override fun drawBitmapBySet(optSet: List<StyleObjAttr>, fId: Int, page: Int, canvas: Canvas?) {
        // Only the cached annotation layer is drawn, at the canvas origin; with no bitmap or
        // canvas nothing is drawn.
        if (pdfAnnotateBitmap != null && canvas != null) {
            canvas.drawBitmap(pdfAnnotateBitmap!!, 0F, 0F, Paint())
        }
    }

    /**
     * 保存批注合成的pdf
     */
    override fun saveToPdf(fileOpenTimeStamp: Long, sourceFileId: Int, fName: String, list: List<SizeF>) {
        //检查批注地址
        FileOpenUtil.checkFileAnnotationDirectory(111)
        // The file name joins the open timestamp and the name prefix, e.g. 1700 and prefix notes
        // give 1700_notes.pdf.
        targetPath = targetDir + fileOpenTimeStamp + "_" + StringUtil.getfilePrefixName(fName) + ".pdf"
        //保存到缓存目录中
        targetPath = File(mContext.cacheDir, fileOpenTimeStamp.toString() + "_" + StringUtil.getfilePrefixName(fName) + ".pdf").absolutePath
        // The task gets the same timestamp_prefix name and the page sizes; success assumes a
        // non-null resultPath, else the !! throws.
        DocAnnotationSave2LocalAsyn(mContext, sourceFileId, fileOpenTimeStamp.toString() + "_" + StringUtil.getfilePrefixName(fName), list,
                object : BitmapSaveResult {
                    override fun onPostExecute(isOk: Boolean, resultMessage: String?, resultPath: String?) {
                        // On failure nothing happens: no message, and the activity stays open.
                        if (isOk) {
                            //设置保存后的地址
                            targetPath = resultPath!!
                            ToastUtil.show(mContext.getString(R.string.open_save_to_dir__hint) + resultPath)
                            (mContext as PdfActivity).finish()
                        }
                    }

                }).execute()
    }

    /**
     * With a null bitmap nothing is saved and the activity stays open.
     */
    override fun saveBitmap(fileOpenTimeStamp: Long, sourceFileId: Int, fName: String, fSuffix: String, bitmap: Bitmap?) {
        var timeStampNew = fileOpenTimeStamp
        if (bitmap != null) {
            // Puts the name prefix before the timestamp, the reverse of the PDF name, e.g.
            // notes_1700.
            val randomName = StringUtil.getfilePrefixName(fName) + "_" + timeStampNew
            BitmapSaveToLocalTask(mContext, bitmap, randomName, fSuffix,
                    object : BitmapSaveResult {
                        override fun onPostExecute(isOk: Boolean, resultMessage: String?, resultPath: String?) {
                            if (isOk) {
                                //设置保存后的地址
                                targetPath = resultPath!!
                                ToastUtil.show(mContext.getString(R.string.open_save_to_dir__hint) + resultPath)
                                (mContext as PdfActivity).finish()
                            }
                        }

                    }, true).execute()
        }
    }

    /**
     * 对于处理文本批注的逻辑封装成独立的函数
     *
     * @param editText
     * @param loadView
     * @param currentScale 当前缩放比例
     * @param touchX       当前画布上x坐标（用于修改EditText的内边距）
     * @param touchY       当前画布上y坐标
     * @param saveX        原始坐标x
     * @param saveY        原始坐标Y
     */
    override fun handleTextAnnotation(editText: EditText?, loadView: View?, currentScale: Float, touchX: Float, touchY: Float, saveX: Float, saveY: Float,
                                      page: Int, fId: Int) {
        //本次触摸事件可能是退回编辑之前的文本状态
        val preStatedText = editText?.text.toString()
        // Throws a ClassCastException unless curTool is a text tool or null; the empty-text branch
        // then also needs it non-null.
        val tempTextCtlDoc = curTool as TextCtlDocAnnotation?
        if (editText != null && loadView != null) {
            // Limits the edit box to the room right of the touch, e.g. a 1080 px view touched at x
            // 300 gives 780 px.
            editText.setMaxWidth((loadView.width - touchX).toInt())
        }
        //确定之前的titor的类型
        if (!StringUtil.isEmpty(preStatedText)) {
            //不为空进行保存
            lastAnnotationSavePosition!!.isSaved = false
            //写入文本参数到画笔
            tempTextCtlDoc?.saveTextData();
            //绘制以前的属性
            drawLastPen(ISketchpadDraw.attrStack[ISketchpadDraw.attrStack.size - 1])
            // Redraws the view so the text just drawn into the layer shows before a new edit box
            // opens at the touch.
            loadView?.invalidate()
            //先清空之前的edit的信息
            tempTextCtlDoc?.clearEditText()
            //重新创建编辑状态,将位置，缩放等信息设置成对应的属性
            tempTextCtlDoc?.newEditView(currentScale, touchX, touchY, saveX, saveY, page, fId)
        } else {
            //确认一下无论是从什么地方进行编辑都是全新的编辑,此种情况说明是从开始状态进入编辑的
            if (editText != null && editText.visibility == View.GONE) {
                // A hidden box means editing starts fresh; a visible empty box is only moved to
                // the new touch point.
                tempTextCtlDoc!!.newEditView(currentScale, touchX, touchY, saveX, saveY, page, fId)
            } else {
                //重新设置位置即可
                tempTextCtlDoc!!.setEditTextPosition(currentScale, touchX, touchY, saveX, saveY, page, fId)
            }
        }
    }

    /**
     * 关闭文本批注模式
     */
    override fun closeTextAnnotation(editText: EditText?, loadView: View?) {
        //键盘处于打开状态时使用更换工具时关闭editText,处理一下逻辑
        if (editText != null && editText.visibility == View.VISIBLE && currentStrokeType == WhiteBoardView.STYLE_TEXT && curTool is TextCtlDocAnnotation) {
            //上次没有绘制过不进行绘制
            if (!StringUtil.isEmpty(editText.text.toString())) {
                // Reads ISketchpadDraw.attrStack at size - 1, so an empty stack gives index -1 and
                // throws.
                val tempTextCtlDoc = curTool as TextCtlDocAnnotation
                // Throws if lastAnnotationSavePosition was set to null by
                // reserveLastAnnotationSavePosition and not recreated.
                lastAnnotationSavePosition!!.isSaved = false
                //写入文本参数到画笔
                tempTextCtlDoc.saveTextData()
                //绘制以前的属性
                drawLastPen(ISketchpadDraw.attrStack[ISketchpadDraw.attrStack.size - 1])
                //本次绘制直接绘制
                loadView!!.invalidate()
                //清空编辑状态文本框的内容
                tempTextCtlDoc.clearEditText()
            }
            //让EditText失去焦点
            editText.clearFocus()
            //让EditText隐藏掉
            editText.visibility = View.GONE
            // The keyboard is closed only when it is showing; the box is hidden and unfocused
            // either way.
            if (KeyBoardUtil.isSoftShowing(mContext as Activity))
                KeyBoardUtil.hideKeyboard(mContext as Activity, editText)
        }
    }

    /**
     *  添加保存到内存中的图片的批注信息
     */
    override fun setPdfAnnotateBitmapData(wBitmap: Int, hBitmap: Int, pdfPageWidth: Float, pdfPageHeight: Float, renderPage: Int) {
        // The page size and page number are kept so drawLastPen and drawAnotherPageAnnotation can
        // check filePage against renderPage.
        this.wBitmap = wBitmap
        this.hBitmap = hBitmap
        this.renderPage = renderPage
        // Logs the bitmap size beside the PDF page size.
        logI("\u6279\u6ce8", "setPdfAnnotateBitmapData:(" + wBitmap + " x " + hBitmap + ")---(" + pdfPageWidth + " x " + pdfPageHeight + ")")
        //新建画布给pdf批注数据的绘制提供画布
        pdfAnnotateBitmap = Bitmap.createBitmap(this.wBitmap, this.hBitmap, Bitmap.Config.ARGB_8888)
        // A new bitmap on each call at 4 bytes a pixel, e.g. 1080 x 1920 is about 8.3 MB;
        // createBitmap throws when a side is 0 or less.
        pdfAnnotateCanvas = Canvas(pdfAnnotateBitmap!!)
    }

    /**
     * 清空缓存的pdf批注操作Canvas
     */
    override fun clearPdfAnnotateCanvas() {
        // The pixels are cleared to transparent first, then both references are dropped without
        // recycle, unlike releasePdfAnnotateBitmap.
        if (pdfAnnotateCanvas != null) {
            val paint = Paint()
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
            pdfAnnotateCanvas!!.drawPaint(paint)
            pdfAnnotateCanvas = null
        }
        if (pdfAnnotateBitmap != null) {
            pdfAnnotateBitmap = null
        }
    }

    /**
     * 批注时，绘制新建的操作属性
     *
     * @param sourceAttr
     */
    override fun drawLastPen(sourceAttr: StyleObjAttr?) {
        // Draws only attributes of the page now rendered; a null attribute or one for another page
        // is skipped.
        if (sourceAttr != null && sourceAttr.filePage == renderPage) {
            drawPdfAnnotationBySet(sourceAttr, pdfAnnotateCanvas)
        }
    }

    /**
     * 绘制其它页面的操作
     */
    override fun drawAnotherPageAnnotation(sourceAttrs: List<StyleObjAttr?>?) {
        (0 until sourceAttrs!!.size).forEach {
            // Throws on a null list or a null element; only entries for renderPage are drawn, in
            // list order.
            if (sourceAttrs[it]!!.filePage == renderPage) {
                drawPdfAnnotationBySet(sourceAttrs[it]!!, pdfAnnotateCanvas)
            }
        }
    }

    /**
     * 操作是否在其画板上，是的话返回
     * @param loadType 当前的文件加载模式
     * @return true说明是在其操作画板上
     */
    override fun checkPaintTable(iType: Int, loadType: Int): Boolean {
        // Types 1 and 11 count as on the board only in PDF_MODE; any other type always does, e.g.
        // iType 8 gives true in every mode.
        return !(iType == 1 || iType == 11) || loadType == PdfConfigure.PDF_MODE
    }

    /**
     * 释放当前的几个批注用到的Bitmap
     */
    override fun releasePdfAnnotateBitmap() {
        // With renderPage at -1, the draw methods skip every attribute whose filePage is not -1
        // until setPdfAnnotateBitmapData sets a page.
        renderPage = -1
        if (pdfAnnotateCanvas != null) {
            val paint = Paint()
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
            pdfAnnotateCanvas!!.drawPaint(paint)
            pdfAnnotateCanvas = null;
        }
        // Checked first so a bitmap already recycled is not recycled again.
        if (pdfAnnotateBitmap != null && !(pdfAnnotateBitmap!!.isRecycled)) {
            pdfAnnotateBitmap!!.recycle()
            pdfAnnotateBitmap = null
        }
    }

    /**
     * 储存用户的撤销的批注操作
     */
    override fun withdrawAnnotation(bean: AnnotationWithdrawBean) {
        // The stack is created on first use, so a withdraw works even before initPaintOperation.
        if(userAnnotationWithDrawLists == null){
            userAnnotationWithDrawLists = Stack()
        }
        userAnnotationWithDrawLists?.apply {
            push(bean)
        }
    }

    /**
     * 回复用户的正常批注操作
     */
    override fun restoreAnnotation(): AnnotationWithdrawBean? {
        // Last in, first out: after withdrawing A then B, restores return B, then A, then null.
        return if (userAnnotationWithDrawLists != null && userAnnotationWithDrawLists!!.size > 0) {
            userAnnotationWithDrawLists?.run { pop() }
        } else null
    }

    /**
     * 清除回退操作的栈
     */
    override fun cleanWithDrawAnnotationLists() {
        // Only empties the stack; the stack object is kept.
        if (userAnnotationWithDrawLists != null && userAnnotationWithDrawLists!!.size > 0) {
            userAnnotationWithDrawLists?.run { clear() }
        }
    }

    /**
     * 重置批注地址点
     */
    fun reserveLastAnnotationSavePosition() {
        // After this, text commits throw on lastAnnotationSavePosition!! until initPaintOperation
        // makes a new bean.
        if (lastAnnotationSavePosition != null) {
            lastAnnotationSavePosition =  null
        }
    }

    /**
     * Picks a tool by the one-letter styleTag and passes it the attribute and canvas; eraser
     * entries and unknown tags draw nothing.
     */
    private fun drawPdfAnnotationBySet(attr: StyleObjAttr, canvas: Canvas?) {
        when (attr.styleTag) {
            "p" -> PenCtl(attr, canvas)
            "o" -> OvalCtl(attr, canvas)
            "t" -> TextCtl(attr, canvas)
            "e" -> {
                //橡皮擦暂不绘制
            }
            "r" -> RectCtl(attr, canvas)
            "l" -> LineCtl(attr, canvas)
            "a" -> ArrowCtl(attr, canvas)
        }
    }

    /**
     * Empty, so erase events from EraserCtl have no effect on the layer or on any stack here.
     */
    override fun onEraser(attr: StyleObjAttr?) {
        //橡皮擦回调暂不处理
    }
}
