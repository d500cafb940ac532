/*
 * Event carrying the name of the Activity it is meant for and the eraser StyleObjAttr; both values
 * are set only in the constructor and have no setters.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.eventbean;

import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;

/**完全擦除批注事件*/
public class AnnotationDataEvent {

    private String targetActivityName;//目标Activity名
    private StyleObjAttr eraserAttr;

    public AnnotationDataEvent(String targetActivityName,StyleObjAttr eraserAttr) {
        this.targetActivityName = targetActivityName;
        this.eraserAttr = eraserAttr;
    }

    public String getTargetActivityName() {
        return targetActivityName;
    }

    public StyleObjAttr getEraserAttr() {
        return eraserAttr;
    }
}
