/*
 * Holds one annotation undo entry: a tag saying whose annotations it covers, a time string and the
 * StyleObjAttr items to remove.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.bean;

import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;

import java.util.List;

/**
 * 批注撤单bean
 */
public class AnnotationWithdrawBean {

    /*ownAnnotation：本设备批注；otherAnnotation：其他设备批注*/
    private String styleTag;//标识
    /**
     * Kept as an opaque string; nothing here parses it or checks its format.
     */
    private String time;
    private List<StyleObjAttr> withdrawObjects;//需要被撤销的批注

    /**
     * The list is stored as passed, not copied, so later changes the caller makes to it show
     * through getWithdrawObjects.
     */
    public AnnotationWithdrawBean(String styleTag, String time, List<StyleObjAttr> withdrawObjects) {
        this.styleTag = styleTag;
        this.time = time;
        this.withdrawObjects = withdrawObjects;
    }

    public String getStyleTag() {
        return styleTag;
    }

    public void setStyleTag(String styleTag) {
        this.styleTag = styleTag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<StyleObjAttr> getWithdrawObjects() {
        return withdrawObjects;
    }

    public void setWithdrawObjects(List<StyleObjAttr> withdrawObjects) {
        this.withdrawObjects = withdrawObjects;
    }
}
