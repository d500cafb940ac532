package com.branevia.futureclassroom.mvpmodule.whiteboard.listener;

import android.graphics.Canvas;

import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘画
 */
public interface ISketchpadDraw {

    //画笔堆栈（已绘制的）
    List<StyleObjAttr> attrStack = new ArrayList<>();

    /**
     * attrStack above is implicitly public static final: one list shared by every implementation
     * and by WhiteBoardStack.
     */
    void touchDown(float x, float y);

    void touchMove(float x, float y);

    void touchUp(float x, float y, int objId, int page);

    void draw(Canvas canvas);

    boolean hasDraw();
}
