/*
 * Base for sketchpad tools that supplies an empty touchMove, so a tool overrides it only when
 * needed.
 */
package com.branevia.futureclassroom.mvpmodule.whiteboard.listener;

/**
 * 画笔工具的基类：不需要跟随手指移动的工具（如文本）可不实现 touchMove
 */
public abstract class ASketchpadDraw implements ISketchpadDraw {

    @Override
    public void touchMove(float x, float y) {
    }
}
