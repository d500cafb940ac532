/*
 * Contract for a drawing tool that takes touch down, move and up events and paints onto a Canvas.
 * Its attrStack field is implicitly public, static and final, so every implementer and
 * WhiteBoardStack share one mutable list of drawn objects.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.listener;

import android.graphics.Canvas;

import androidx.annotation.IntDef;

import com.branevia.futureclassroom.mvpmodule.whiteboard.bean.StyleObjAttr;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘画
 */
public interface ISketchpadDraw {

    //画笔堆栈（已绘制的）
    List<StyleObjAttr> attrStack = new ArrayList<>();

    void touchDown(float x, float y);

    void touchMove(float x, float y);

    void touchUp(float x, float y, int objId, int page);

    void draw(Canvas canvas);

    boolean hasDraw();

    /**
     * 绘制类型：1铅笔 2橡皮 3文本 4填充矩形 5矩形 6椭圆 7填充椭圆 8直线 9箭头 10几何图形移动 11拍照批注
     */
    @IntDef({0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11})
    @Retention(RetentionPolicy.SOURCE)
    @interface DrawType {
    }
}
