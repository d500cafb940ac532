/*
 * Runs PdfActivity's annotation flow under native graphics. A PDF or PNG is written to the
 * download path for PDF_ID or IMG_ID, then OpenPhotoActivity's menu opens PdfActivity for it.
 * Strokes are dispatched as touch events, and menus are driven by clicking popup and dialog rows.
 * The saved copy in the cache directory is then decoded and checked pixel by pixel for red. settle
 * idles the looper and draws the current screen after each step. tearDown destroys every built
 * activity kept in controllers.
 */
package com.branevia.futureclassroom.pdf

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.branevia.futureclassroom.R
import com.branevia.futureclassroom.global.GlobalData
import com.branevia.futureclassroom.mvpmodule.pdf.PdfActivity
import com.branevia.futureclassroom.mvpmodule.pdf.utils.FileOpenUtil
import com.branevia.futureclassroom.mvpmodule.pdf.utils.PdfUtil
import com.branevia.futureclassroom.mvpmodule.resource.openfile.ui.OpenPhotoActivity
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ISketchpadDraw
import com.branevia.futureclassroom.mvpmodule.whiteboard.utils.WhiteBoardBitmapUtil
import com.branevia.futureclassroom.testing.TestSession
import com.branevia.futureclassroom.testing.awaitStarted
import com.branevia.futureclassroom.testing.toastTexts
import com.branevia.futureclassroom.testing.waitUntil
import com.github.barteksc.pdfviewer.PDFView
import com.scale.image.ScaleImageView
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * From OpenPhotoActivity's menu into PdfActivity, draw on a PDF or an image made for the
 * run, save, and read the saved file back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfAnnotationTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Every activity built by a test, so tearDown can destroy them all.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()
    /** The screen on top, drawn as a frame after each step. */
    private var current: Activity? = null

    @Before
    fun setUp() {
        // Resets the session without logging in. The global flags the screens read are set
        // directly below.
        TestSession.fresh()
        TestSession.consent()
        GlobalData.CURRENT_LOGIN_SERVER_IP = "127.0.0.1"
        GlobalData.setEnterAppFromStartUpActivity(true)
        // Granted up front, since the flows read the downloaded file and write the copy.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // attrStack is static and gains one entry per drawn stroke. Clearing it keeps strokes from
        // earlier tests from counting.
        ISketchpadDraw.attrStack.clear()
        // PdfUtil keeps its annotation mode across tests, so the mode is reset each time.
        PdfUtil.setAnnotationMode(0)
    }

    @After
    fun tearDown() {
        // runCatching lets the remaining activities be destroyed when one destroy fails.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        ISketchpadDraw.attrStack.clear()
    }

    @Test
    fun penStrokeOnPdfIsSavedIntoThePdfCopy() {
        // The PDF is written where FileOpenUtil puts the download for PDF_ID, so OpenPhotoActivity
        // finds it as a local file.
        makePdf(FileOpenUtil.getDownloadPdfPath(PDF_ID, "pdf"))
        val pdf = openAnnotationFrom(PDF_ID, 1, "pdf")
        val pdfView = pdf.findViewById<PDFView>(R.id.pdfView)
        // Page size in the view's units, used to place the stroke horizontally.
        val page = pdfView.getPageSize(0)

        startAnnotating(pdf)
        val y = pageY(pdf, 0.5f)
        // A horizontal line from 20% to 80% of the page width, halfway down the page.
        stroke(pdf, page.width * 0.2f, y, page.width * 0.8f, y)
        // One stroke gives exactly one entry on attrStack.
        assertEquals(1, ISketchpadDraw.attrStack.size)

        chooseFinish(pdf, R.string.save_download)
        // The activity finishes once the copy is written, so isFinishing marks the end of the
        // save.
        waitUntil(20_000, "the PDF copy saved") { pdf.isFinishing }

        // single fails if the cache directory holds no matching copy or several.
        val saved = app.cacheDir.listFiles()!!.single { it.name.endsWith("_lesson.pdf") }
        // The toast must start with the save hint and end with the copy's file name.
        assertTrue(toastTexts().any { it.startsWith(app.getString(R.string.open_save_to_dir__hint)) && it.endsWith("_lesson.pdf") })
        PDDocument.load(saved).use { doc ->
            assertEquals(1, doc.numberOfPages)
            // The annotated page is checked through its single image XObject, which onlyImage
            // decodes to pixels.
            val image = onlyImage(doc.getPage(0))
            // The stroke ran across the middle of the page, from 20% to 80% of its width.
            assertTrue(redIn(image, image.width / 2, image.height / 2))
            // No red at a fifth of the height or at a tenth of the width, so the line stays in its
            // band.
            assertFalse(redIn(image, image.width / 2, image.height / 5))
            assertFalse(redIn(image, image.width / 10, image.height / 2))
        }
    }

    @Test
    fun penStrokeOnImageIsSavedIntoThePng() {
        makeImage()
        val pdf = openAnnotationFrom(IMG_ID, 3, "png")
        val image = pdf.findViewById<ScaleImageView>(R.id.imageBrowser)
        // An sWidth of 200 confirms the 200x160 source was loaded at its own size.
        assertEquals(200, image.sWidth)

        startAnnotating(pdf)
        // Image pixel (40, 80) to (160, 80), through the view's offset and scale.
        val titleBottom = pdf.findViewById<View>(R.id.pdfTitle).bottom
        // For example, with a 100 px title, yOffset 10 and scale 2, image row 80 is at 100 + 10 +
        // 80 * 2 = 270.
        val y = titleBottom + image.yOffset + 80 * image.scale
        stroke(pdf, image.getxOffset() + 40 * image.scale, y, image.getxOffset() + 160 * image.scale, y)

        chooseFinish(pdf, R.string.save_album)
        waitUntil(20_000, "the image saved") { pdf.isFinishing }

        // The album save writes a lesson_*.png into the cache directory.
        val saved = app.cacheDir.listFiles()!!.single { it.name.startsWith("lesson_") && it.name.endsWith(".png") }
        val png = saved.inputStream().use { BitmapFactory.decodeStream(it) }
        // Saved at scale 1: the 200x160 image sits centred in the view, the stroke across its middle.
        val left = (png.width - 200) / 2
        val imgTop = (png.height - 160) / 2
        assertTrue(redIn(png, left + 100, imgTop + 80))
        assertFalse(redIn(png, left + 100, imgTop + 20))
        // A point away from the stroke stays pure white.
        assertEquals(Color.WHITE, png.getPixel(left + 10, imgTop + 10))
    }

    @Test
    fun rectangleInAColourFromTheMenusIsSaved() {
        makeImage()
        val pdf = openAnnotationFrom(IMG_ID, 3, "png")
        val image = pdf.findViewById<ScaleImageView>(R.id.imageBrowser)
        startAnnotating(pdf)
        pdf.findViewById<View>(R.id.tvStylePenColor).performClick()
        // The colour row is found by its index in colorDataList. If the entry is missing, indexOf
        // gives -1 and the !! in pickPopupItem fails.
        pickPopupItem(WhiteBoardBitmapUtil.colorDataList.indexOf("1:97:254"))
        // tvMore opens the shape popup, whose row 1 must produce the style tag r checked below.
        pdf.findViewById<View>(R.id.tvMore).performClick()
        pickPopupItem(1) // 矩形

        // Image pixels (40, 40) to (160, 120).
        val top = pdf.findViewById<View>(R.id.pdfTitle).bottom + image.yOffset
        // A drag from image pixel (40, 40) to (160, 120), mapped through the scale and offsets as
        // in the pen test.
        stroke(pdf, image.getxOffset() + 40 * image.scale, top + 40 * image.scale,
            image.getxOffset() + 160 * image.scale, top + 120 * image.scale)
        // A single entry tagged r shows the drag made one rectangle.
        assertEquals("r", ISketchpadDraw.attrStack.single().styleTag)
        chooseFinish(pdf, R.string.save_album)
        waitUntil(20_000, "the image saved") { pdf.isFinishing }

        val saved = app.cacheDir.listFiles()!!.single { it.name.startsWith("lesson_") && it.name.endsWith(".png") }
        val png = saved.inputStream().use { BitmapFactory.decodeStream(it) }
        val left = (png.width - 200) / 2
        // The left edge at image x 40 is at png x left + 40. The check below scans 37..43 to allow
        // for stroke width and rounding.
        val imgTop = (png.height - 160) / 2
        // The left edge is drawn in the chosen colour, the inside stays white (no fill).
        assertTrue((left + 37..left + 43).any { x ->
            png.getPixel(x, imgTop + 80).let { Color.red(it) < 60 && Color.green(it) in 70..130 && Color.blue(it) > 220 }
        })
        // The middle of the rectangle stays white.
        assertEquals(Color.WHITE, png.getPixel(left + 100, imgTop + 80))
    }

    @Test
    fun undoTakesBackTheLastStrokeAndRestorePutsItBack() {
        makePdf(FileOpenUtil.getDownloadPdfPath(PDF_ID, "pdf"))
        val pdf = openAnnotationFrom(PDF_ID, 1, "pdf")
        val page = pdf.findViewById<PDFView>(R.id.pdfView).getPageSize(0)
        startAnnotating(pdf)
        stroke(pdf, page.width * 0.2f, pageY(pdf, 0.3f), page.width * 0.8f, pageY(pdf, 0.3f))
        stroke(pdf, page.width * 0.2f, pageY(pdf, 0.6f), page.width * 0.8f, pageY(pdf, 0.6f))
        // The second stroke's entry, kept so its removal and return can be checked by identity.
        val second = ISketchpadDraw.attrStack[1]

        // tvEditBtnOne takes the newest entry off attrStack.
        pdf.findViewById<View>(R.id.tvEditBtnOne).performClick()
        assertEquals(1, ISketchpadDraw.attrStack.size)
        assertFalse(second in ISketchpadDraw.attrStack)
        // tvEditBtnTwo puts the taken-back entry back at the end.
        pdf.findViewById<View>(R.id.tvEditBtnTwo).performClick()
        // drop(1) skips the first stroke, leaving exactly the restored one.
        assertEquals(listOf(second), ISketchpadDraw.attrStack.drop(1))

        // Undo again before saving, so the copy should hold only the stroke at 30% height.
        pdf.findViewById<View>(R.id.tvEditBtnOne).performClick()
        chooseFinish(pdf, R.string.save_download)
        waitUntil(20_000, "the PDF copy saved") { pdf.isFinishing }
        val saved = app.cacheDir.listFiles()!!.single { it.name.endsWith("_lesson.pdf") }
        PDDocument.load(saved).use { doc ->
            val image = onlyImage(doc.getPage(0))
            assertTrue(redIn(image, image.width / 2, (image.height * 0.3f).toInt()))
            assertFalse(redIn(image, image.width / 2, (image.height * 0.6f).toInt()))
        }
    }

    @Test
    fun savingWithoutAnnotationIsRefused() {
        makePdf(FileOpenUtil.getDownloadPdfPath(PDF_ID, "pdf"))
        val pdf = openAnnotationFrom(PDF_ID, 1, "pdf")
        startAnnotating(pdf)

        // clickMenuItem has already settled the looper, so the refusal is checked right away.
        chooseFinish(pdf, R.string.save_download)

        assertTrue(app.getString(R.string.pdf_null_doc_annotation) in toastTexts())
        assertFalse(pdf.isFinishing)
        // No copy may have been written.
        assertTrue(app.cacheDir.listFiles()!!.none { it.name.endsWith("_lesson.pdf") })
    }

    @Test
    fun unreadableSourcePdfLeavesTheScreenOpenWithoutACopy() {
        val path = FileOpenUtil.getDownloadPdfPath(PDF_ID, "pdf")
        makePdf(path)
        val pdf = openAnnotationFrom(PDF_ID, 1, "pdf")
        val page = pdf.findViewById<PDFView>(R.id.pdfView).getPageSize(0)
        startAnnotating(pdf)
        val y = pageY(pdf, 0.5f)
        stroke(pdf, page.width * 0.2f, y, page.width * 0.8f, y)
        // The downloaded file is damaged after it was opened.
        File(path).writeText("not a pdf")

        chooseFinish(pdf, R.string.save_download)
        // The save has ended when no dialog is showing. A null latest dialog also counts as ended.
        waitUntil(20_000, "the save to end") { ShadowDialog.getLatestDialog()?.isShowing != true }

        assertFalse(pdf.isFinishing)
        assertFalse(toastTexts().any { it.startsWith(app.getString(R.string.open_save_to_dir__hint)) })
        // No leftover temporary PNGs. A missing directory also passes, since list() then returns
        // null.
        assertTrue(File(app.cacheDir, "pdfAnnotation/TempPng").list().isNullOrEmpty())
    }

    @Test
    fun fileThatIsNoPdfShowsTheOpenError() {
        // Text in place of a PDF at the download path, so opening must fail.
        File(FileOpenUtil.getDownloadPdfPath(PDF_ID, "pdf")).writeText("plain text, no PDF")
        val pdf = openAnnotationFrom(PDF_ID, 1, "pdf")

        waitUntil(10_000, "the error dialog") {
            // The dialog's whole view tree is searched for the pdf_open_error text.
            ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) }
                ?.contains(app.getString(R.string.pdf_open_error)) == true
        }
        assertEquals(0, pdf.findViewById<PDFView>(R.id.pdfView).pageCount)
    }

    // --- helpers ---

    /** A white 200x160 PNG as the downloaded image. */
    private fun makeImage() {
        // The image is all white, so any red in the saved PNG comes from annotation.
        val source = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        FileOutputStream(FileOpenUtil.getDownloadImgPath(IMG_ID, "png")).use { source.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Clicks row [position] of the tool bar's popup menu. */
    private fun pickPopupItem(position: Int) {
        settle()
        // The tool bar's choices appear in a popup window, and its RecyclerView rows are clicked
        // directly.
        val popup = shadowOf(app).latestPopupWindow
        val list = popup.contentView.findViewById<RecyclerView>(R.id.recyclerPdf)
        // !! fails the test if the row has no view holder yet. settle runs first so it is laid
        // out.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
    }

    /** A one-page A5 PDF. */
    private fun makePdf(path: String) {
        // One blank A5 page is enough to draw on.
        PDDocument().use { doc ->
            doc.addPage(PDPage(PDRectangle.A5))
            doc.save(File(path))
        }
    }

    /** OpenPhotoActivity for a local file, then its menu's 批注 entry; returns the PdfActivity it opens. */
    private fun openAnnotationFrom(fileId: Int, fileType: Int, postfix: String): PdfActivity {
        val intent = Intent(app, OpenPhotoActivity::class.java)
            .putExtra("fileId", fileId)
            .putExtra("fileType", fileType)
            .putExtra("postfix", postfix)
            .putExtra("fileName", "lesson")
        val photo = Robolectric.buildActivity(OpenPhotoActivity::class.java, intent).setup()
        controllers.add(photo)
        // current follows each screen as it comes up, so settle draws the one on top.
        current = photo.get()
        settle()
        // tvEditBtnThree opens the menu that holds the open_annotation row.
        photo.get().findViewById<View>(R.id.tvEditBtnThree).performClick()
        clickMenuItem(app.getString(R.string.open_annotation))

        // The started intent is taken from the queue and used to build PdfActivity.
        val pdfIntent = awaitStarted(PdfActivity::class.java)
        val controller = Robolectric.buildActivity(PdfActivity::class.java, pdfIntent).setup()
        controllers.add(controller)
        val pdf = controller.get()
        current = pdf
        // For fileType 3, the image case here, there is no PDFView to wait for. Otherwise the wait
        // ends when pages load or an error dialog shows, so the broken-file test also returns.
        if (fileType != 3) {
            waitUntil(10_000, "the PDF loaded") {
                pdf.findViewById<PDFView>(R.id.pdfView).pageCount > 0 ||
                    ShadowDialog.getLatestDialog()?.isShowing == true
            }
        }
        settle()
        return pdf
    }

    /** The title bar's annotate button: shows the tool bar and starts the pen. */
    private fun startAnnotating(pdf: PdfActivity) {
        // On PdfActivity the same id, tvEditBtnThree, is the annotate button.
        pdf.findViewById<View>(R.id.tvEditBtnThree).performClick()
        settle()
        // The bottom tool bar becoming visible confirms annotation started.
        assertEquals(View.VISIBLE, pdf.findViewById<View>(R.id.llBottomBarController).visibility)
    }

    /** The finish button's menu, then the entry with [label]. */
    private fun chooseFinish(pdf: PdfActivity, label: Int) {
        // tv_exit opens a dialog listing the save choices.
        pdf.findViewById<View>(R.id.tv_exit).performClick()
        clickMenuItem(app.getString(label))
    }

    private fun clickMenuItem(label: String) {
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerBottomBar)
        // Picks the first laid-out row whose texts include label. first throws if none matches.
        val item = (0 until list.childCount).map { list.getChildAt(it) }.first { label in texts(it) }
        item.performClick()
        settle()
    }

    private fun stroke(activity: Activity, x0: Float, y0: Float, x1: Float, y1: Float) {
        // Every event shares one downTime, so they form one gesture.
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) {
            val e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0)
            activity.dispatchTouchEvent(e)
            e.recycle()
        }
        send(MotionEvent.ACTION_DOWN, x0, y0)
        // Ten moves split the line evenly. For example, from x 100 to 300 the moves land at 120,
        // 140, ..., 300.
        for (i in 1..10) {
            send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
        }
        send(MotionEvent.ACTION_UP, x1, y1)
        settle()
    }

    /** Runs the main looper a little, then draws the screen once as a frame would. */
    private fun settle() {
        // 50 ms of looper time lets posted work and short delays run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val decor = current?.window?.decorView ?: return
        // Skipped until the window has a size, since createBitmap needs a width and height above
        // zero.
        if (decor.width > 0 && decor.height > 0) {
            decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
        }
    }

    /** Window y of the point [fraction] down the current page. */
    private fun pageY(pdf: PdfActivity, fraction: Float): Float {
        val v = pdf.findViewById<PDFView>(R.id.pdfView)
        // Title bottom, plus the view's y offset, plus the page's offset at the current zoom, plus
        // that fraction of the zoomed page height. For example, 100 + 0 + 0 + 800 * 1 * 0.5 = 500.
        return pdf.findViewById<View>(R.id.pdfTitle).bottom + v.currentYOffset +
            v.pdfFile.getPageOffset(v.currentPage, v.zoom) + v.getPageSize(v.currentPage).height * v.zoom * fraction
    }

    /** The page's only image as the PDF stores it: RGB samples and the soft mask's alpha. */
    private fun onlyImage(page: PDPage): Bitmap {
        val name = page.resources.xObjectNames.single()
        val image = page.resources.getXObject(name) as PDImageXObject
        // Raw stream bytes, read as three per pixel in RGB order by the indexing below.
        val rgb = image.stream.toByteArray()
        val alpha = image.softMask?.stream?.toByteArray()
        val pixels = IntArray(image.width * image.height) { i ->
            val a = alpha?.get(i)?.toInt()?.and(0xff) ?: 0xff
            Color.argb(a, rgb[3 * i].toInt() and 0xff, rgb[3 * i + 1].toInt() and 0xff, rgb[3 * i + 2].toInt() and 0xff)
        }
        return Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888)
    }

    /** Whether a red pixel lies within 4 px above or below (x, y). */
    private fun redIn(bitmap: Bitmap, x: Int, y: Int): Boolean = (y - 4..y + 4).filter { it in 0 until bitmap.height }.any {
        // Red means R above 200, G and B below 80, and alpha above 100. Rows outside the bitmap
        // were filtered out above, so checks near an edge do not throw.
        val c = bitmap.getPixel(x, it)
        Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80 && Color.alpha(c) > 100
    }

    /**
     * Collects the text of every TextView under view, depth first.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        /**
         * Distinct ids keep the PDF and image download paths apart.
         */
        const val PDF_ID = 501
        const val IMG_ID = 502
    }
}
