package com.branevia.futureclassroom.mvpmodule.whiteboard.bean;

/**
 * <P><b>描述：</b>隐藏白板工具条事件
 */
public class ToolbarHiddenEvent {
}
