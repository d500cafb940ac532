/*
 * A Serializable record of one whiteboard annotation, filled in by a drawing tool as a stroke or
 * shape is finished. The coordinate setters take floats and store truncated ints, and
 * setStartPoint, setEndPoint and setRectPoint only chain them. penPoint is created with the object
 * and handed out directly, so tools add points to it in place.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <P><b>描述：</b>一次绘制（批注）对象的属性：类型标记、颜色、粗细、位置、所在页码等。
 * 标记 styleTag：p 画笔，l 直线，a 箭头，o 椭圆，r 矩形，t 文本，e 橡皮擦。
 * 坐标按整数像素保存：矩形、椭圆、文本的 start 为左上角，end 为右下角。
 */
public class StyleObjAttr implements Serializable {

    private String styleTag;
    private int objId;
    private int fId;
    private int filePage;
    private int paintColor;
    private int paintSize;
    private boolean fill;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private String editText;
    /**
     * Never null: it starts empty and no setter replaces it.
     */
    private List<SavePointModel> penPoint = new ArrayList<>();
    /**
     * Null until setDelObjIds is called.
     */
    private List<Integer> delObjIds;

    public String getStyleTag() {
        return styleTag;
    }

    public void setStyleTag(String styleTag) {
        this.styleTag = styleTag;
    }

    public int getObjId() {
        return objId;
    }

    public void setObjId(int objId) {
        this.objId = objId;
    }

    public void setfId(int fId) {
        this.fId = fId;
    }

    public int getFilePage() {
        return filePage;
    }

    public void setFilePage(int filePage) {
        this.filePage = filePage;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public int getPaintSize() {
        return paintSize;
    }

    public void setPaintSize(int paintSize) {
        this.paintSize = paintSize;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public int getStartX() {
        return startX;
    }

    /**
     * The cast truncates toward zero: 12.9f becomes 12 and -0.7f becomes 0, so points just left of
     * or above the origin land on it.
     */
    public void setStartX(float startX) {
        this.startX = (int) startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = (int) startY;
    }

    public int getEndX() {
        return endX;
    }

    public void setEndX(float endX) {
        this.endX = (int) endX;
    }

    public int getEndY() {
        return endY;
    }

    public void setEndY(float endY) {
        this.endY = (int) endY;
    }

    public void setStartPoint(float x, float y) {
        setStartX(x);
        setStartY(y);
    }

    public void setEndPoint(float x, float y) {
        setEndX(x);
        setEndY(y);
    }

    /**
     * 设置外接矩形：左上角为起点，右下角为终点
     */
    public void setRectPoint(float left, float top, float right, float bottom) {
        // Values are stored as given, with no reordering, so a left greater than right stays that
        // way.
        setStartPoint(left, top);
        setEndPoint(right, bottom);
    }

    public String getEditText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText = editText;
    }

    /**
     * 画笔经过的点，按绘制顺序
     */
    public List<SavePointModel> getPenPoint() {
        // Returns the stored list itself, not a copy; PenCtl clears and appends to it through this
        // getter.
        return penPoint;
    }

    /**
     * 橡皮擦擦除的对象id；只有一个 -1 时表示清空全部
     */
    public List<Integer> getDelObjIds() {
        return delObjIds;
    }

    public void setDelObjIds(List<Integer> delObjIds) {
        // Stores the given list reference without copying it.
        this.delObjIds = delObjIds;
    }

    /**
     * 保存的一个点（整数像素）
     */
    public static class SavePointModel implements Serializable {
        /**
         * Serializable itself, because the entries of penPoint must be for StyleObjAttr to
         * serialize.
         */
        public int x;
        public int y;

        public SavePointModel(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
