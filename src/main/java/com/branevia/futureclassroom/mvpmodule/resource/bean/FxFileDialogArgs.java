/*
 * Holds the settings for a file-picking dialog and the values it hands back, as plain public
 * fields with defaults and no behavior of its own; being Serializable with a fixed
 * serialVersionUID, it can be passed whole between components.
 */
package com.branevia.futureclassroom.mvpmodule.resource.bean;

import java.io.Serializable;

/**
 * Defaults: the strings start null except DialogTitle, which has a title, and FileName and
 * fileDir, which start empty; FileNames starts null and both ints start at 0.
 */
public class FxFileDialogArgs implements Serializable {

    /**
     *序列化ID
     */

    private static final long serialVersionUID = -2676447116786193367L;
    /**
     * 对话框类型
     */
    public int DialogType = 0;
    /**
     * 是否是多选
     */
    public boolean IsMultiSelect = false;
    /**
     * 过滤字符串
     */
    public String Filter = null;
    /**
     * “默认扩展名”
     */
    public String DefaultExtern = null;
    /**
     *  文件浏览器标题
     */
    public String DialogTitle = "文件浏览器";
    /**
     *   初始路径
     */
    public String InitPath = null;
    /**
     *    是否显示隐藏文件
     */
    public boolean IsShowHiddenFile = false;
    /**
     *     选中的文件名（字符）
     */
    public String FileName = "";
    /**
     *     选择的多个文件列表
     */
    public String[] FileNames = null;
    /**
     *     返回结果
     */
    public int DialogResult = 0;

    /**
     *     文件夹路径
     */
    public String fileDir = "";
}
