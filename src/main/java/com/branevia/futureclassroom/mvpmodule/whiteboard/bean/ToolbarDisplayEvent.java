package com.branevia.futureclassroom.mvpmodule.whiteboard.bean;

/**
 * <P><b>描述：</b>白板工具条显示事件
 */
public class ToolbarDisplayEvent {
}
