/*
 * Holds a mutable pair of float coordinates. Both are required at creation, and the setters change
 * the same instance that any holder still references, such as PdfPresenter's center point.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.bean;

import com.branevia.futureclassroom.base.BaseBean;

/**
 * 文档视图中的一个坐标点（如缩放中心点）
 */
public class PointsBean extends BaseBean {

    private float pointX;
    private float pointY;

    public PointsBean(float pointX, float pointY) {
        this.pointX = pointX;
        this.pointY = pointY;
    }

    public float getPointX() {
        return pointX;
    }

    public void setPointX(float pointX) {
        this.pointX = pointX;
    }

    public float getPointY() {
        return pointY;
    }

    public void setPointY(float pointY) {
        this.pointY = pointY;
    }
}
