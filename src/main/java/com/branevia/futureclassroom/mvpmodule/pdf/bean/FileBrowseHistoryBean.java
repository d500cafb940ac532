package com.branevia.futureclassroom.mvpmodule.pdf.bean;

import com.branevia.futureclassroom.base.BaseBean;

/**
 * 文档浏览历史记录的基类，PreviousDocSpeakHistoryBean 在其上加入批注状态
 */
public class FileBrowseHistoryBean extends BaseBean {
}
