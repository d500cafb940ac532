/*
 * Gathers the PDF and image viewer's constants: intent extra keys, load modes, command codes, JSON
 * field names, zoom levels and annotation modes. Most members are final, but
 * BACK_TO_LAST_DOCUMENT, FORCE_TRACK_SPEAK, NIGHT_MODE, MULTIPLE_MEDIA_MESSAGE and
 * SEND_PACKAGE_INTERVALS are mutable statics. Any code in the process can change them, and every
 * reader sees the change. FileOpenUtil.OpenFile writes LOAD_TYPE, FILE_ID, FILE_NAME,
 * FILE_SYSTEM_NAME, FILE_TRANS_SERVER_IP, FILE_DOWN_PATH and ITYPE as extras when it launches
 * PdfActivity.
 */
package com.branevia.futureclassroom.mvpmodule.pdf.configure;

/**PDF设置*/
public class PdfConfigure {

    /**文档浏览界面是否返回上一个文档*/
    public static boolean BACK_TO_LAST_DOCUMENT = true;

    //设置文档浏览界面可旋转
    public static final boolean OPEN_DOC_BROWSE_SCREEN_ROTATE = false;

    //是否跟随老师文档浏览，默认不跟随
    public static boolean FORCE_TRACK_SPEAK = false;

    //是否是暗黑模式，默认不是
    public static boolean NIGHT_MODE = false;

    //发多媒体指令
    public static int MULTIPLE_MEDIA_MESSAGE = 90;

    //发送包间隔
    public static int SEND_PACKAGE_INTERVALS = 50;

    //CloudCommand 云控指令编码
    public static class OPT_CODE {
        /**
         * The codes fall into bands: 41 and 42 for packet sending, the 2000s for speaking and file
         * or image operations, and the 3000s for the result of a speaking request.
         */
        public static final int FIRST_SEND_PACKAGE = 41; //首次发包
        public static final int TRACK_PRESENTATION = 42; //跟踪演示

        public static final int CLOSE_SPEAKER = 2000; //取消发言
        public static final int OPEN_FILE = 2001; //打开文件（单个文件）
        public static final int CHANGE_FILE = 2002; //切换文件（多个文件切换）

        public static final int ZOOM = 2003; //图片放大
        public static final int ZOOM_OUT = 2004; //图片缩小
        public static final int SCROLL = 2005; //图片滚动
        public static final int TURN_PAGE = 2006; //翻页

        public static final int APPLY_SPEAKER_FAILURE = 3000; //申请发言失败
        public static final int APPLY_SPEAKER_SUCCESS = 3001; //申请发言成功
    }

    /**
     * Fixed string keys; any code that compares against them has to use exactly this spelling.
     */
    public static final String CLEAR_ANNOTATION = "ClearAnnotations";
    public static final String UPDATE_ANNOTAIONS = "UpdateAnnotations";

    public static final String SPEAK_BEAN = "speakbean";

    public static final String OPT_CODE_STRING = "optCode";
    public static final String LOAD_TYPE = "loadtype";
    /**
     * This code lives outside OPT_CODE, and its value differs from every OPT_CODE constant.
     */
    public static final int SWITCH_FILE = 13;//发言文件切换
    /**
     * OpenFile puts one of these two values under LOAD_TYPE, choosing it by the file suffix:
     * PDF_MODE for pdf and IMAGE_MODE for bmp, png, jpg or jpeg.
     */
    public static final int PDF_MODE = 111;
    public static final int IMAGE_MODE = 112;

    //JSON字段名
    public static class JSON_CONSTANT_TABLE {
        /**
         * These are exact, case-sensitive JSON key names, so changing one changes which field is
         * read or written.
         */
        public static final String I_FILE_ID = "iFileId";
        public static final String I_FILE_TYPE = "iFileType";
        public static final String STR_FILE_URL = "strFileUrl";
        public static final String STR_FILE_NAME = "strFileName";
        public static final String STR_CTRL_TYPE = "strCtrltype";
    }

    /**
     * 缩放级别。
     */
    public static class ZOOM_SCALE {
        /**
         * MIN_SCALE equals INIT_SCALE, so a document opens fully zoomed out.
         */
        public static final float MIN_SCALE = 1.00f;    //最小尺寸。
        public static final float MID_SCALE = 1.75f;       //中等尺寸。
        public static final float MAX_SCALE = 3.00f;    //最大尺寸。
    }

    /**
     * 页面。
     */
    public static final int INIT_PAGE = 0;
    /**
     * 缩放比例。
     */
    public static final float INIT_SCALE = 1.00f;

    /**
     * 批注操作模式。
     */
    public static class ANNOTATION_MODE {
        /**
         * The three modes are distinct ints starting at 0, so a mode can be stored and passed as a
         * plain int.
         */
        public static final int CLOSE = 0; //关闭。
        public static final int OPEN = 1;  //打开。
        public static final int MOVE = 2;  //移动。
    }
    //文件id
    public static final String F_ID = "fId";
    /**
     * FILE_ID is the key OpenFile uses for the file id extra; F_ID is a separate key with a
     * different spelling, so the two are not interchangeable.
     */
    public static final String FILE_ID = "fileId";
    //文件名
    public static final String FILE_NAME = "filename";
    //文件系统名
    public static final String FILE_SYSTEM_NAME = "filesystemname";
    //文件传输服务器Ip
    public static final String FILE_TRANS_SERVER_IP = "filetransserverIp";
    //文件下载路径
    public static final String FILE_DOWN_PATH = "filedownpath";
    /**
     * OpenFile stores its operationSuffix argument under this key.
     */
    public static final String ITYPE = "iType";
}
