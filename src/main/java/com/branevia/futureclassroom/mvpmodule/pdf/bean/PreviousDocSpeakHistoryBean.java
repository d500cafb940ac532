/*
 * Extends the file browse history with the annotation state from the end of the last speaking
 * session: whether annotating was active, pen type, colour and size, the stroke data, and a
 * temporary AnnotationSavePositionBean.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.bean;

import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;

import java.util.ArrayList;
import java.util.List;

/**pdf和图片上一次的发言结束浏览数据*/
public class PreviousDocSpeakHistoryBean extends FileBrowseHistoryBean{

    private boolean annotate;//是否正在批注
    private int strokeType;//画笔类型
    private int strokeColor;//画笔颜色
    private int penSize;//画笔大小
    /**
     * Stays null until setAnnotateData is first called.
     */
    private List<StyleObjAttr> annotateData;//批注数据

    private AnnotationSavePositionBean tempSavaPositionBean;//批注数据临时保存所用实体类数据


    public boolean isAnnotate() {
        return annotate;
    }

    public void setAnnotate(boolean annotate) {
        this.annotate = annotate;
    }

    public int getStrokeType() {
        return strokeType;
    }

    public void setStrokeType(int strokeType) {
        this.strokeType = strokeType;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getPenSize() {
        return penSize;
    }

    public void setPenSize(int penSize) {
        this.penSize = penSize;
    }

    public List<StyleObjAttr> getAnnotateData() {
        return annotateData;
    }

    public void setAnnotateData(List<StyleObjAttr> annotateData) {
        // The list is created lazily on the first call, and each later call replaces its contents
        // in place, so callers never share the caller's list.
        if (this.annotateData == null){
            this.annotateData = new ArrayList<>();
        }
        this.annotateData.clear();
        // The argument must not be null; a null list makes addAll throw after the existing data
        // has already been cleared.
        this.annotateData.addAll(annotateData);
    }

    public AnnotationSavePositionBean getTempSavaPositionBean() {
        return tempSavaPositionBean;
    }

    public void setTempSavaPositionBean(AnnotationSavePositionBean tempSavaPositionBean) {
        // Unlike the annotation data, this bean is stored by reference, so later changes to the
        // passed object remain visible here.
        this.tempSavaPositionBean = tempSavaPositionBean;
    }
}
