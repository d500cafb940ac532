/*
 * An immutable pair of int coordinates for one move event.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.bean;

/**
 * <P><b>描述：</b>白板双指移动事件，携带移动到的坐标
 */
public class MoveEvent {

    public final int x;
    public final int y;

    public MoveEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
