/*
 * Writes the in-memory sketch annotations into a copy of a downloaded PDF on a background thread
 * and exports the result to the gallery. onPreExecute shows a loading dialog. doInBackground sorts
 * the shared annotation list by page, renders each page's annotations onto an Android bitmap and
 * saves it as a PNG named after the zero-based page index. It then stamps every PNG in the temp
 * folder over its PDF page through iText. Caught failures are recorded in saveStatus and saveMsg.
 * onPostExecute closes the iText objects, copies the PDF to the gallery on success, deletes the
 * temp PNGs, hides the dialog and reports through BitmapSaveResult.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.asyncTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

import com.branevia.futureclassroom.mvpmodule.pdf.utils.FileOpenUtil;
import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.ArrowCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.LineCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.OvalCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.PenCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.RectCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.graphics.TextCtl;
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.BitmapSaveResult;
import com.branevia.futureclassroom.mvpmodule.whiteboard.listener.ISketchpadDraw;
import com.branevia.futureclassroom.utils.BitmapUtil;
import com.branevia.futureclassroom.utils.FileUtil;
import com.branevia.futureclassroom.utils.LogKt;
import com.branevia.futureclassroom.widget.LoadingDialog;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.PdfException;
import com.itextpdf.kernel.color.DeviceRgb;
import com.itextpdf.kernel.crypto.BadPasswordException;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.extgstate.PdfExtGState;
import com.shockwave.pdfium.util.SizeF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 批注保存异步
 */

public class DocAnnotationSave2LocalAsyn extends AsyncTask {

    private Context mContext;
    private int fId;
    private String targetName;
    private PdfDocument pdfDoc;
    private PdfCanvas pdfCanvas;
    private PdfReader pdfReader;
    private PdfWriter pdfWriter;
    /**
     * Divisor between view and PDF coordinates used by calScaleValue and calScaleValueY. It stays
     * 1.0 in this class, so X values pass through unchanged.
     */
    private float pdfCombineScale = 1.0f;
    /**
     * Page sizes as laid out in the viewer, indexed by zero-based page. Each page's annotation
     * bitmap takes its width and height from this list.
     */
    private List<SizeF> pdfViewPageSizes;
    /**
     * Path of the annotated PDF in the cache dir, named after targetName. onPostExecute copies it
     * to the gallery.
     */
    private String tempPath;
    private String resultPath;
    /**
     * Starts true and is set false only by the catch blocks in doInBackground, so the gallery
     * export runs unless an exception was caught there.
     */
    private boolean saveStatus = true;
    private LoadingDialog mCommonProgressDialog;
    private String saveMsg = "";

    //AndroidCanvas
    private Canvas androidCanvas;
    /**
     * Bitmap and canvas for the page being rendered. They are replaced whenever the loop reaches a
     * new page, and dropped before the PNGs are stamped.
     */
    private Bitmap androidBitmap;

    private BitmapSaveResult mOnPostExecute;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built from mContext on the UI thread before doInBackground starts;
        // dismissProgress closes it.
        mCommonProgressDialog = new LoadingDialog(mContext);
        mCommonProgressDialog.show();
    }


    public DocAnnotationSave2LocalAsyn(Context context, int fId, String targetName, List<SizeF> pdfViewPageSizes, BitmapSaveResult postExecute) {
        this.mContext = context;
        this.fId = fId;
        this.targetName = targetName;
        this.pdfViewPageSizes = pdfViewPageSizes;
        this.mOnPostExecute = postExecute;
    }

    /**
     * params are ignored; all inputs come from the constructor and from ISketchpadDraw.attrStack.
     */
    @Override
    protected Object doInBackground(Object[] params) {

        // Sorting places annotations of the same page next to each other, which the loop below
        // needs in order to render each page into a single bitmap.
        List<StyleObjAttr> attrsList = sortAttrsArrayByPage();

        // -1 means no page has been started yet, so the first annotation opens a bitmap without
        // saving a previous one.
        int pageTemp = -1;
        try {
            // The source is the PDF previously downloaded for fId. A PdfDocument opened with both
            // a reader and a writer copies it to tempPath, where the annotations are added.
            String fileTempPath = FileOpenUtil.getDownloadPdfPath(fId, "pdf");

            LogKt.logI("批注", "读取PDF：" + fileTempPath);
            pdfReader = new PdfReader(fileTempPath);
            tempPath = new File(FileOpenUtil.getCacheDir(), targetName + ".pdf").getAbsolutePath();
            LogKt.logI("批注", "保存PDF：" + tempPath);

            pdfWriter = new PdfWriter(tempPath);
            pdfDoc = new PdfDocument(pdfReader, pdfWriter);

            for (int i = 0; i < attrsList.size(); i++) {
                // Annotation pages are zero-based and iText pages one-based. For example,
                // annotations for page 0 are flushed to "0.png" using the rotation of PDF page 1.
                if (pageTemp != attrsList.get(i).getFilePage()) {
                    if (pageTemp != -1) {
                        // 更换页面前保存上一页的批注图片
                        savePagePngToLocal(pageTemp + ".png", pdfDoc.getPage(pageTemp + 1).getRotation());
                    }
                    pageTemp = attrsList.get(i).getFilePage();

                    // Width and height are truncated to int. A new ARGB_8888 bitmap starts fully
                    // transparent, so only the drawn annotations carry colour.
                    androidBitmap = Bitmap.createBitmap((int) pdfViewPageSizes.get(pageTemp).getWidth(), (int) pdfViewPageSizes.get(pageTemp).getHeight(),
                            Bitmap.Config.ARGB_8888);
                    androidCanvas = new Canvas(androidBitmap);

                }
                drawAndroidCanvasBySet(attrsList.get(i));
            }
            // Flushes the last page, because the loop only saves on a page change. With no
            // annotations pageTemp stays -1 and nothing is saved.
            if (pageTemp != -1) {
                savePagePngToLocal(pageTemp + ".png", pdfDoc.getPage(pageTemp + 1).getRotation());
            }

            releseAndroidCanvasResource();

            // Each PNG here is placed on the page its name encodes, e.g. "3.png" goes on iText
            // page 4, so every file in this folder must be named <index>.png.
            File file = new File(FileOpenUtil.getCacheDir(), "pdfAnnotation/TempPng/");
            String[] list = file.list();

            PdfExtGState gs1 = new PdfExtGState();
            gs1.setFillOpacity(1f);

            // 将每页的批注图片叠加到对应的PDF页面上
            for (int i = 0; i < list.length; i++) {

                int imgPageIndex = Integer.parseInt(list[i].substring(0, list[i].lastIndexOf(".")));
                pdfCanvas = new PdfCanvas(pdfDoc.getPage(imgPageIndex + 1));
                // saveState and restoreState around the image keep the opacity state from carrying
                // over to later drawing on that page.
                pdfCanvas.saveState();
                pdfCanvas.setExtGState(gs1);

                // The matrix (pageWidth, 0, 0, pageHeight, 0, 0) maps the unit image square onto
                // the whole page from its lower-left corner. The PNG is therefore stretched to the
                // page size whatever its pixel size.
                pdfCanvas.addImage(ImageDataFactory.create(FileOpenUtil.getCacheDir().getAbsolutePath()+ "/pdfAnnotation/TempPng/" +list[i]), pdfDoc.getPage(imgPageIndex + 1).getPageSize().getWidth(),
                        0, 0, pdfDoc.getPage(imgPageIndex + 1).getPageSize().getHeight(), 0, 0, false);

                pdfCanvas.restoreState();

            }

        } catch (NoClassDefFoundError e) {
            // Each catch marks the save as failed, with the caught type's name as the message. The
            // order matters, because IOException is a supertype of FileNotFoundException and
            // MalformedURLException, and Exception catches all the rest.
            setSaveStatusAndMsg(false, "NoClassDefFoundError");
            e.printStackTrace();
        } catch (BadPasswordException e) {
            setSaveStatusAndMsg(false, "BadPasswordException");
            e.printStackTrace();
        } catch (PdfException e) {
            setSaveStatusAndMsg(false, "PdfException");
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            setSaveStatusAndMsg(false, "FileNotFoundException");
            e.printStackTrace();
        } catch (MalformedURLException e) {
            setSaveStatusAndMsg(false, "MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            setSaveStatusAndMsg(false, "IOException");
            e.printStackTrace();
        } catch (Exception e) {
            setSaveStatusAndMsg(false, "Exception");
            e.printStackTrace();
        }
        // Closing the document writes out tempPath before onPostExecute reads it. This runs
        // whether or not an exception was caught.
        if (pdfDoc != null) {
            pdfDoc.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);

        try {
            // Closes the reader, writer, canvas and document and clears the fields. An IOException
            // from closing is only printed and leaves saveStatus unchanged.
            releseResource();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only a save with no caught exception is exported; otherwise resultPath stays null and is
        // passed to the callback as null.
        if (saveStatus) {
            resultPath = FileOpenUtil.saveFileToGallery(mContext, tempPath, targetName, "pdf");
        }

//        清除临时文件
        File file = new File(FileOpenUtil.getCacheDir(), "pdfAnnotation/TempPng/");
        LogKt.logI("pdf批注", "清除临时文件:" + file.getAbsolutePath());
        // The temp PNGs are removed whether or not the save succeeded, since the stamping loop
        // takes every file it finds in this folder.
        if (file.isDirectory()){
            if (file.listFiles().length>0){
                FileUtil.INSTANCE.deleteFile(file.getPath());
            }
        }

        dismissProgress();
        if(mOnPostExecute!=null){
            mOnPostExecute.onPostExecute(saveStatus, saveMsg, resultPath);
        }


    }

    private void dismissProgress() {
        if (mContext != null) {
            mCommonProgressDialog.dismiss();
        }
    }

    private void setSaveStatusAndMsg(boolean saveStatus, String saveMsg) {
        this.saveStatus = saveStatus;
        this.saveMsg = saveMsg;
    }

    /**
     * 在PDF画布上按PDF坐标绘制批注
     */
    private void drawPdfCanvasd(PdfCanvas pdfCanvas, float pageH, StyleObjAttr styleObjAttr) {

        // Draws pen strokes ("p"), rectangles ("r") and lines ("l") with iText in PDF coordinates,
        // converting each view value through calScaleValue and calScaleValueY. Other tags draw
        // nothing.
        switch (styleObjAttr.getStyleTag()) {
            case "p":
                // A stroke needs at least two points, and each consecutive pair becomes its own
                // closed segment.
                if (styleObjAttr.getPenPoint().size() >= 2) {
                    pdfCanvas.setStrokeColor(getColorRGB(styleObjAttr.getPaintColor()))
                            .setLineWidth((int) calScaleValue(styleObjAttr.getPaintSize()));

                    for (int j = 0; j < styleObjAttr.getPenPoint().size() - 1; j++) {

                        pdfCanvas.moveTo(calScaleValue(styleObjAttr.getPenPoint().get(j).getX()), calScaleValueY(styleObjAttr.getPenPoint().get(j).getY(), pageH))
                                .lineTo(calScaleValue(styleObjAttr.getPenPoint().get(j + 1).getX()), calScaleValueY(styleObjAttr.getPenPoint().get(j + 1).getY(), pageH))
                                .closePathStroke();
                    }

                    savePdfCanvasState();

                }
                break;
            case "r":
                pdfCanvas.setColor(getColorRGB(styleObjAttr.getPaintColor()), styleObjAttr.isFill());
                // The smaller X and Y give the corner, and absolute differences give the width and
                // height, so a rectangle dragged in any direction is placed the same way.
                pdfCanvas.rectangle(calScaleValue(styleObjAttr.getStartX() > styleObjAttr.getEndX() ? styleObjAttr.getEndX() : styleObjAttr.getStartX()),
                        calScaleValueY(styleObjAttr.getStartY() > styleObjAttr.getEndY() ? styleObjAttr.getEndY() : styleObjAttr.getStartY(), pageH),
                        calScaleValue(Math.abs(styleObjAttr.getEndX() - styleObjAttr.getStartX())),
                        calScaleValueY(Math.abs(styleObjAttr.getEndY() - styleObjAttr.getStartY()), pageH));

                savePdfCanvasState();
                break;

            case "l":
                //起点与终点横坐标或纵坐标相同时跳过
                if ((styleObjAttr.getStartX() - styleObjAttr.getEndX() == 0) || (styleObjAttr.getStartY() - styleObjAttr.getEndY() == 0)) {
                    break;
                }
                pdfCanvas.setStrokeColor(getColorRGB(styleObjAttr.getPaintColor()))
                        .moveTo(calScaleValue(styleObjAttr.getStartX()), calScaleValueY(styleObjAttr.getStartY(), pageH))
                        .lineTo(calScaleValue(styleObjAttr.getEndX()), calScaleValueY(styleObjAttr.getEndY(), pageH))
                        .closePathStroke();

                savePdfCanvasState();
                break;

            default:
                break;
        }
    }


    /**
     * 给AndroidCanvas 画出批注
     */
    private void drawAndroidCanvasBySet(StyleObjAttr styleObjAttr) {

        // Each Ctl object is constructed with the attribute and androidCanvas and not kept. Tags
        // not listed here add nothing to the bitmap.
        switch (styleObjAttr.getStyleTag()) {
            /*自由画笔*/
            case "p":
                new PenCtl(styleObjAttr, androidCanvas);
                break;
            /*直线*/
            case "l":
                new LineCtl(styleObjAttr, androidCanvas);
                break;
            /*箭头 */
            case "a":
                new ArrowCtl(styleObjAttr, androidCanvas);
                break;
            /*圆形 */
            case "o":
                new OvalCtl(styleObjAttr, androidCanvas);
                break;
            /*矩形 */
            case "r":
                new RectCtl(styleObjAttr, androidCanvas);
                break;
            /*文字 */
            case "t":
                new TextCtl(styleObjAttr, androidCanvas);
                break;
            /*橡皮擦等不绘制*/
            default:

                break;
        }
    }

    /**
     * 根据 绘制对象---页数 排序
     */
    private List<StyleObjAttr> sortAttrsArrayByPage() {
        // Sorts the shared ISketchpadDraw.attrStack in place and returns that same list, so its
        // order stays changed afterwards. Collections.sort is stable, so annotations on one page
        // keep their drawing order.
        List<StyleObjAttr> attrStack = ISketchpadDraw.attrStack;
        Collections.sort(attrStack, new Comparator<StyleObjAttr>() {
            @Override
            public int compare(StyleObjAttr o1, StyleObjAttr o2) {
                if (o1.getFilePage() < o2.getFilePage())
                    return -1;
                if (o1.getFilePage() > o2.getFilePage())
                    return 1;
                return 0;
            }
        });
        return attrStack;
    }

    /**
     * Overwrites any earlier PNG for the page. The bitmap goes to BitmapUtil.creatNewBitmap at 80%
     * of its size with the page rotation, e.g. 1000×1400 becomes 800×1120, and is written as PNG
     * at quality 100. Write failures are only printed, and that page then has no file to stamp.
     */
    private void savePagePngToLocal(String fileName, int rotate) {
        File file = new File(FileOpenUtil.getCacheDir(), "pdfAnnotation/TempPng/" + fileName);
        if (file.exists()) {
            file.delete();
        }
        if (androidBitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);

                BitmapUtil.creatNewBitmap(androidBitmap, (int) ((androidBitmap.getWidth() * 0.8)), (int) ((androidBitmap.getHeight() * 0.8)), rotate).compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * pdfCanvas 填充并重置绘制状态
     */
    private void savePdfCanvasState() {
        // Ends the current path with fill(), then restores and saves the graphics state again, so
        // colour and line width set for one annotation do not carry into the next.
        if (pdfCanvas != null) {
            pdfCanvas.fill();
            pdfCanvas.restoreState();
            pdfCanvas.saveState();
        }
    }


    /*释放资源*/
    private void releseResource() throws IOException {
        if (pdfReader != null) {
            pdfReader.close();
            pdfReader = null;
        }
        if (pdfWriter != null) {
            pdfWriter.close();
            pdfWriter = null;
        }
        if (pdfCanvas != null) {
            pdfCanvas.release();
            pdfCanvas = null;
        }
        if (pdfDoc != null) {
            pdfDoc.close();
            pdfDoc = null;
        }

    }

    /**
     * Only clears the references, so the last page bitmap can be garbage-collected once nothing
     * else holds it.
     */
    private void releseAndroidCanvasResource() {
        if (androidCanvas != null) {
            androidCanvas = null;
        }

        if (androidBitmap != null) {
            androidBitmap = null;
        }
    }

    /**
     * 根据color 获取iText color RGB
     */
    private DeviceRgb getColorRGB(int color) {
        // Uses the low 24 bits and drops alpha, e.g. 0xFF3366CC gives red 51, green 102 and blue
        // 204.
        int red = (0xFF0000 & color) >> 16;

        int green = (0xFF00 & color) >> 8;

        int blue = (0xFF & color);

        return new DeviceRgb(red, green, blue);
    }

    /**
     * 将view坐标系中的值根据 pdf缩略图与原始文件的缩放比例 ，得到原始文件中位置设置
     */
    private double calScaleValue(double scr) {
        return scr / pdfCombineScale;
    }

    /**
     * The PDF origin is at the bottom-left and the view origin at the top-left, so Y is flipped
     * against the page height h. With h = 842 and scale 1, view y 100 becomes 742.
     */
    private double calScaleValueY(double scr, double h) {
        return h - scr / pdfCombineScale;
    }

}
