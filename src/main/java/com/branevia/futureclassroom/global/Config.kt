/*
 * Collects the app's fixed values in nested singleton objects: message type identifiers exchanged
 * with the server, key and tag strings, storage-size thresholds, device model codes, numeric type
 * codes and HTTP endpoint paths. Most members are compile-time constants that are inlined where
 * they are used. A few RequestCode members are instead computed from
 * GlobalData.BroadcastInfo.is88Ip when RequestCode is first initialized, so that flag must already
 * hold its intended value by then. Only the CONSTANTS path and those computed RequestCode members
 * can change at run time.
 */
package com.branevia.futureclassroom.global

/**
 * Config itself has no members; every value lives in a nested object, so callers reach them as
 * Config.Tag.NAME without creating a Config.
 */
class Config {

    object CONSTANTS {
        /**
         * Declared var rather than const, so any code may replace this absolute external-storage
         * directory at run time and readers see the last value assigned. The trailing slash lets a
         * file name be appended directly.
         */
        var CRASHFILE: String = "/sdcard/Android/data/ItcCrash/"
    }

    object RequestCode {
        /**
         * When is88Ip is true, BROADCAST_REQUEST below resolves to this same string, so both names
         * then send an identical type.
         */
        const val CREATE_TASK = "begin_ms2c_create_server_task"
        const val UPLOAD_USER_SCREEN_MSG = "report_device_info"

        /**
         * These values are literal identifiers, not display text, and their case matters (see the
         * HDMI and MIC entries); changing a value changes what is matched wherever it is used,
         * while renaming the constant does not.
         */
        const val EDU_DEVICE_GET_STATE = "edudevice_get_state"//教学设备设备状态获取
        const val RFDEVICE_CONTROL = "rfdevice_control"
        const val REMOTE_PUSH_TASK_STATUS = "task_status"//主动上报上一次任务状态
        const val PUSH_CHARGING_INFO = "push_charging_info"//充电信息主动上报
        const val PUSH_OUT_LOGIN = "outlogin"//异地登录被下线
        const val RECORDER_STATUS = "recorder_status"//录播状态主动发送
        const val RECORDER_CMD = "recorder_cmd"//录播控制命令
        const val GET_RF_DEVICE_GET_STATE = "rfdevice_get_state"//射频设备获取
        const val PUSH_IHUB_INFO = "push_ihub_info"//电子班牌信息(设备连接成功上报一次)
        const val EXECUTE_IHUB_VOLUME = "execute_ihub_volume"//电子班牌音量增减静音
        const val REPORT_IHUB_VOLUME = "report_ihub_volume"//电子班牌上报音量
        const val PUSH_PROJECTOR_INFO = "push_projector_info"//投影仪设备连接上报（设备连接成功上报一次）
        const val PUSH_LIGHT_INFO = "push_light_info"//灯光设备信息上报
        const val PUSH_TRANSTO_INFO = "push_transto_info"//无感知连接显示盒上报（设备连接成功上报一次）
        const val EXECUTE_PROJECTOR_OPEN = "execute_projector_open"//设备开
        const val EXECUTE_PROJECTOR_CLOSE = "execute_projector_close"//设备关
        const val EXECUTE_TRANSTO = "execute_transto"//推流
        const val EXECUTE_HDMI_AUDIO_CONTROL = "execute_HDMI_Audio_Control"//HDMI音频控制
        const val EXECUTE_MIC_AUDIO_CONTROL = "execute_MIC_Audio_Control"//咪头音频控制
        const val EXECUTE_IP_BROADCAST_AUDIO_CONTROL = "execute_IP_Broadcast_Audio_Control"//IP广播音频控制
        const val EXECUTE_PROJECTION_SCREEN_CONTROL = "execute_projection_screen_control"//投影幕控制
        const val EXECUTE_MEDIA_CHANGE_CONTROL = "execute_media_change_control"//信号切换
        /**
         * The DESKTOP_MIKE pair further down has the same description but different strings; both
         * pairs exist side by side, so pick the one whose literal the other side uses.
         */
        const val EXECUTE_D_MIKE_VOLUME = "execute_d_mike_volume"//桌面咪头音量控制
        const val REPORT_D_MIKE_VOLUME = "report_d_mike_volume"//桌面咪头音量上报
        const val PUSH_DESKTOPMIKE_INFO = "push_desktopmike_info"//桌面咪头主动上报
        const val PUSH_CONTROL_OFFLINE = "push_control_offline"//设备断连主动上报
        const val PUSH_CONTROL_ONLINE = "push_control_online"//设备连接成功上报
        const val EXECUTE_DESKTOP_MIKE_VOLUME = "execute_desktop_mike_volume"//桌面咪头音量控制
        const val REPORT_DESKTOP_MIKE_VOLUME = "report_desktop_mike_volume"//桌面咪头音量上报
        const val EXECUTE_SCENE = "execute_scene"//场景控制
        const val PUSH_CHANGE_SCENE = "push_change_scene"//通知手机场景更换
        const val PUSH_AIRCONDITION_INFO = "push_aircondition_info"//空调托管控制信息上报
        const val PUSH_CURTAIN_INFO = "push_curtain_info"//幕布信息上报
        /**
         * Unlike its neighbours, this value is camel case without underscores, and it must be
         * matched exactly as written.
         */
        const val STAR_LONGITUDINAL_SENSOR = "pushIotDeviceInfo"//纵向传感器信息上报
        const val RS485_SENSER_UPDATA = "rs485senser_updata"//485传感器信息上报
        const val LVMI_SENSOR_DATA = "lvmi_sensor_data"//楼宇传感器数据上报
        const val LVMI_SENSOR_DEL = "lvmi_sensor_del"//楼宇传感器事件上报
        const val GET_WIT_LOVO_DEVICES_JSON = "get_witlovodevices_json"//wit 获取设备列表
        const val GET_WIT_SCENES_JSON = "get_witscenes_json"//wit 获取场景列表
        const val GET_WIT_DIY_DEV_JSON = "get_witdiydevs_json"  //wit 获取自定义设备列表
        const val EXECUTE_IOT_DEVICE = "execute_iot_device"  //执行IOT设备状态
        const val EXECUTE_DIYDEV = "execute_diydev"  //执行设备状态
        const val EXECUTE_OPS = "ops_pc_switch"  //OPS开关机
        const val PUSH_OPS = "ops_state_report"  //OPS上报状态
        const val EXECUTE_REMOTE_TASK = "ls2c_get_execute_remote_task"  //远程任务控制
        const val PUSH_WHITEBOARD_INFO = "push_whiteboard_info"  //通知手机白板信息
        const val EXECUTE_ERROR_LOGIN = "error_login"//不满足条件登录
        const val EXECUTE_PROHIBIT_LOGIN = "logout_pls"//不满足登录条件终端被禁止登录退出
        const val GET_STATE = "get_state"//查询设备状态
        /**
         * Class begin and class over share one description but are separate identifiers.
         */
        const val EXECUTE_CLASS_BEGIN = "execute_class_begin"//上下课通知
        const val EXECUTE_CLASS_OVER = "execute_class_over"//上下课通知

        const val PUSH_WHEAT_INFO = "push_wheat_info"  //麦控执行
        const val EXECUTE_RECORDER_VOLUME = "execute_recorder_volume"//教室一体机、便携录播音量增减静音
        const val REPORT_RECORDER_VOLUME = "report_recorder_volume"//麦控设备上报

        /**************动态认证接口***************/
        const val LOGIN = "login"                            //老师登录
        /**
         * GET_SCREEN_MANAGER has the same description but a different identifier, so the two are
         * not interchangeable.
         */
        const val BECOME_SCREEN_MANAGER = "admin_control_get"               //获得管理权
        const val GET_CONTROL_INFO = "push_control_info"                               //被授权中设备主动上发,通知终端被授予投屏权限 / 取消授权通知
        const val GET_SCREEN_MANAGER = "admin_control_identity"            //获得管理权
        const val TASK_STOP = "ms2c_stop_task"         //管理终端停止任务
        /**************视频投射接口***************/
        const val LS2C_REMOVE_TERMINALS_FROM_TASK = "ls2c_remove_terminals_from_task"  //终端被踢出任务主动上报
        /**
         * Request and response share a description, and only the suffix tells them apart.
         */
        const val THROW_CONTROL_REQUEST = "throw_control_request"    //查询是否有人投屏
        const val THROW_CONTROL_RESPONSE = "throw_control_response"    //查询是否有人投屏
        const val GET_VIDEO_ORIGIN_TXT = "video_origin_txt"    //视频字符请求
        /**************中控接口***************/
        var BROADCAST_REQUEST = if (GlobalData.BroadcastInfo.is88Ip) "begin_ms2c_create_server_task" else "ls2c_mobile_phone_boradcast"    //广播请求
        var BROADCAST_SERVER_TERMINAL = if (GlobalData.BroadcastInfo.is88Ip) "begin_ms2c_get_server_terminals_status" else "ls2c_get_server_terminals_status"    //任务id所对应的终端状态
        var BROADCAST_SUBSCRIBE = if (GlobalData.BroadcastInfo.is88Ip) "ms2c_subscribe_remote_task" else "ls2c_subscribe_remote_task"    //终端订阅服务器消息
        /**
         * The condition is negated here, unlike its neighbours: is88Ip true yields
         * "ms2c_push_msg", the same string BROADCAST_PUSH_MSG then holds, and false yields
         * "remote_task_progress_info".
         */
        var BROADCAST_PROGRESS = if (!GlobalData.BroadcastInfo.is88Ip) "remote_task_progress_info" else "ms2c_push_msg"    //任务进度推送
        var BROADCAST_PUSH_MSG = if (GlobalData.BroadcastInfo.is88Ip) "ms2c_push_msg" else "ls2c_push_msg"   //推送消息
        /**
         * This one is val, so it stays fixed after initialization, while the other computed
         * members can be reassigned.
         */
        val BROADCAST_TASK_CONTROL = if (GlobalData.BroadcastInfo.is88Ip) "ms2c_control_task" else "c2ls_control_remote_task"    //控制单个任务
        const val BROADCAST_TASK_DETAIL = "terminal_status"    //当前任务下的终端状态
        const val BROADCAST_TASK_STATE = "remote_task_status"    //任务状态以curr_task_id为主动上报
        const val BROADCAST_TASK_LOGIN = "ls2c_user_login"    //手机登录
        /**
         * The stop, pause and play values are short plain words rather than prefixed names.
         */
        const val BROADCAST_TASK_STOP = "task_stop"    //停止播放播放
        const val BROADCAST_TASK_PAUSE = "pause"   //暂停
        const val BROADCAST_TASK_PLAY = "play"   //播放
        var GET_TASK_STATUS = if (GlobalData.BroadcastInfo.is88Ip) "begin_ms2c_get_task_status" else "ls2c_get_task_status"   //获取任务状态
        const val DESKTOPMIKE_CONNECT_STATUS = "desktopmike_connect_status"   //设备连接状态

        /**
         * A websocket result code equal to 0 means success; HTTP results use HTTP_RESULT_SUCCESS
         * instead.
         */
        const val WS_SUCCESS_CODE = 0//WS请求结果
    }


    /**
     * 公共常量
     */
    object Tag {
        /**
         * One semicolon-separated string; split on ';' it yields 36 suffixes, each of 18
         * extensions in lowercase and in uppercase. Mixed case such as ".Jpg" is not listed.
         */
        const val SELECT_FILE_SUFFIX = ".jpg;.png;.bmp;.txt;.pdf;.jpeg;.mp4;.avi;.rmvb;.mov;.apk;.xls;.ppt;.pptx;.mp3;.doc;.docx;.xlsx;.JPG;.PNG;.BMP;.TXT;.PDF;.JPEG;.MP4;.AVI;.RMVB;.MOV;.APK;.XLS;.PPT;.PPTX;.MP3;.DOC;.DOCX;.XLSX"//文件選擇支持的文件後綴
        /**
         * Both scheme prefixes already end in "://", so a host can be appended directly.
         */
        const val HTTP_HEAD = "http://"//HTTP頭
        const val WEBSOCKET_WS_HEAD = "ws://"//WEBSOCKET頭
        /**
         * These key values are plain identifier strings; changing one makes anything stored under
         * the old key unreachable through the new one.
         */
        const val CONNECT_SERVER_IP = "connectServerIp"//連接上的服務器ip
        const val LOGIN_ACCOUNT = "loginAccount"//登陸用戶賬號
        const val LOGIN_PASSWORD = "loginPassword"//登陸用戶密碼
        const val CACHE_GLIDE_IMG = "glideImg"//Glide图片缓存
        const val CACHE_VIDEO_THUMBNAIL = "videoThumbnail"//视频缩略图缓存
        const val CACHE_UPLOAD_IMG = "uploadImg"//上传图片缓存
        const val CACHE_ANNOTATION_IMG = "annotationImg"//标注图片缓存
        const val IMG_ANNOTATION_PATH = "imgAnnotation/"
        const val VIDEO_ANNOTATION_PATH = "videoAnnotation/"
        const val PDF_ANNOTATION_PATH = "pdfAnnotation/"
        const val ANNO_TEMPORARY_PNG_FOLDER = "pdfAnnotation/TempPng/"
        const val LOGIN_FIRST_START = "isFirstStart"//是否第一次啟動軟件
        const val LOGIN_IS_AGREE_PROTOCOL_DIALOG = "isAgreeProtocolDialog"//是否已经同意过协议
        const val LOGIN_IS_AGREE_PROTOCOL = "isAgreeProtocol"//是否获取协议信息成功
        const val LOGIN_SIGNED_OUT = "isSignedOut"//是否处于登出状态
        const val LOGIN_UID = "login_uid"//當前登陸用戶UID
        const val LOGIN_LIST_IP = "loginListIp"//最近登陸列表IP
        const val LOGIN_LIST_ACCOUNT = "loginListAccount"//最近登陸列表賬號
        const val HIDE_LOADING_DIALOG = "hide_dialog"//是否直接關閉進度等待對話框
        const val PDF_ACTIVITY = "PdfActivity"//pdf页面的tag
        const val VIDEO_NAME = "video_name"//视频名称
        const val VIDEO_PLAY_URL = "video_play_url"//播放视频地址
        const val VIDEO_SCREEN_URL = "video_screen_url"//投屏播放视频地址
        const val VIDEO_ID = "video_id"//视频id
        const val VIDEO_TYPE = "video_type"//视频类型
        const val VIDEO_DLAN = "video_dlan"//dlan投屏
        const val VIDEO_PICTURE = "video_picture"//视频图片
        /**
         * 100 * 1024 * 1024 = 104,857,600 is computed as Int, below the Int maximum of
         * 2,147,483,647, and is then widened to Long.
         */
        const val HUNDRED_M = (100 * 1024 * 1024).toLong()//100m的存储容量
        /**
         * The L suffix makes the product Long from the start; 5,368,709,120 exceeds the Int range,
         * so Int arithmetic would wrap.
         */
        const val FIVE_G = 5L * 1024 * 1024 * 1024  //sdcard剩余空间阈值，不足时提示手动清除缓存
        /**
         * Evaluated left to right: 5 * 1024 * 1024 = 5,242,880 as Int, times 1024L gives
         * 5,368,709,120 as Long, and / 2 gives 2,684,354,560 bytes, which is 2.5 GiB despite the
         * name.
         */
        const val TWO_G = 5 * 1024 * 1024 * 1024.toLong() / 2 //5G一半 2.5g
        const val UMENG_DEVICE_TOKEN = "deviceToken"//友盟推送的deviceToken
        const val NIGHT_MODE = "night_mode"
        /*媒体库类型*/
        const val PROP_TYPE_MEDIA = 1//媒体背景
        const val PROP_TYPE_TTS = 4//TTS语音包

        /**
         * The annotation file types are 1 and 11, and no values in between are defined here.
         */
        const val DOC_ANNOTATION_FILE = 1   //文档标注
        const val HAND_WRITTE_ANNO_FILE = 11    //手写文档标注

        /**
         * Wind speed runs from 0 to 3, and 4 means automatic rather than a fourth speed.
         */
        const val WIND_SPEED_NO = 0
        const val WIND_SPEED_ONE = 1
        const val WIND_SPEED_TWO = 2
        const val WIND_SPEED_THREE = 3
        const val WIND_SPEED_AUTO = 4

        /*風向*/
        const val WIND_DIRECTION_NO = "no"  //静止
        /**
         * Wind directions are exchanged as these exact strings, not as numbers like the wind
         * speeds.
         */
        const val WIND_DIRECTION_LEFT_RIGHT = "windlfrt" //左右擺風
        const val WIND_DIRECTION_UP_DOWN = "windupdown" //上下擺風
        const val WIND_DIRECTION_ALL = "windupdownlfrt"  //四向擺風
        const val WIND_DIRECTION_CLOSE = ""   //关闭


        const val AIR_CONDITION_REFRIGERATION_MODE = ""
        /**
         * Heating is identified by the string "heat".
         */
        const val AIR_CONDITION_HEAT_MODE = "heat"

        /**
         * The task type codes 2, 4, 5, 12 and 15 share one number space with TASK_TYPE_TTS and
         * TASK_TYPE_MUSIC further down, so a new type must avoid all five.
         */
        const val TASK_TYPE_SOS = 2//求助
        const val TASK_TYPE_MEETING = 4//会议
        const val TASK_TYPE_BROADCAST = 5//播放通知

        const val CONSOLE_CLASS_MODE_STATUS = "class_mode_status"//投屏模式状态
        const val CONSOLE_CLASS_BEGINS = "class_begins"//上課模式
        const val CONSOLE_CLASS_OVER = "class_over"//下課模式
        /**
         * Model codes are exact strings; TS-9230P, TS-9230P1 and TS-9230P2 are three distinct
         * values with the same description, as are the two S variants.
         */
        const val CONSOLE_DEVICE_TYPE_T_AC = "TS-9205"//智能控制中心套件
        const val CONSOLE_DEVICE_TYPE_TS_9210P = "TS-9210P"//网络控制面板
        const val CONSOLE_DEVICE_TYPE_TS_9220 = "TS-9220"//电源控制面板
        const val CONSOLE_DEVICE_TYPE_TS_9230P = "TS-9230P"//电力控制面板
        const val CONSOLE_DEVICE_TYPE_TS_9230P1 = "TS-9230P1"//电力控制面板
        const val CONSOLE_DEVICE_TYPE_TS_9230P2 = "TS-9230P2"//电力控制面板
        const val CONSOLE_DEVICE_TYPE_TS_9230S1 = "TS-9230S1"//消防联动面板
        const val CONSOLE_DEVICE_TYPE_TS_9230S2 = "TS-9230S2"//消防联动面板
        const val CONSOLE_DEVICE_TYPE_TS_9230U = "TS-9230U"//升降控制面板
        const val CONSOLE_DEVICE_TYPE_TS_9260 = "TS-9260"//手机支架
        const val TASK_TYPE_TTS = 12//廣播教室TTS廣播

        const val TASK_TYPE_MUSIC = 15//音乐广播

        const val UUID = "uuid"//当前手机唯一标识
        /**
         * The standard HTTP OK status is used as the request success code.
         */
        const val HTTP_RESULT_SUCCESS = 200//HTTP请求成功状态码

    }


    /**
     * 网络请求地址段
     */
    object Http {

        /**
         * Paths are relative to the server base, and some begin with "/" while others do not, so
         * code that joins them must accept both forms. For example, HTTP_GET_CLASSROOM_BY_USER_ID
         * and HTTP_GET_CONTROLLABLE_TERMINAL_ARRAY differ only by that leading slash.
         */
        const val HTTP_LOGIN = "/api/login/login"//登录验证
        const val HTTP_SYSDATA = "/api/system/sysdata_info"//获取检查更新信息
        const val HTTP_GET_REG_INFO = "/api/login/getRegisterInfo"//获取注册信息
        const val HTTP_MODIFY_ACCOUNT = "api/login/change_user_message"//修改用户信息接口
        const val HTTP_MODIFY_PASSWORD = "api/login/changepass"//修改服务器密码
        /**
         * This is a bare name, not an endpoint path, although it sits among the paths.
         */
        const val UPDATE_PASSWORD = "update_password"//修改服务器密码
        const val HTTP_MODIFY_FIRST_PASSWORD = "api/login/firstChangePass"//首次登陆修改服务器密码接口
        const val HTTP_GET_EDUCONTROL_LIST = "/api/educontrol/lists"//设备列表接口
        const val HTTP_GET_EDUCONTROL_IP_TERMINAL_LIST =
            "/api/educontrol/get_educontrol_ip_terminal_list"//中控广播设备终端列表接口
        const val HTTP_CREAT_VOICE_BROADCAST_TASK = "api/educontrol/ipmediaplay"//IP广播-音频
        const val HTTP_CREAT_TXT_BROADCAST_TASK = "api/educontrol/ipmediatxt"//IP广播-TTS广播接口
        const val HTTP_BROADCAST_STOP_TASK = "api/educontrol/taskstop"//停止广播任务接口
        const val HTTP_GET_PASSWORD_LEVEL = "/api/user/passwordlevel"//新增密码等级规则接口
        const val HTTP_GET_CLASSROOM_BY_USER_ID = "/api/school/get_classroom_by_user_id"//可控终端列表接口
        const val HTTP_GET_SUBJECT = "api/cate/subject"//科目标签列表接口
        const val HTTP_GET_VIDEO_LIST = "api/video/video_list"//视频列表接口
        const val HTTP_GET_RESOURCE = "api/resource/resource"//文档列表接口
        const val HTTP_ADD_FILE = "api/resource/vue_resource"//增加文档接口
        const val HTTP_UPLOAD_FILE = "api/resource/res_upload"//文档上传接口
        const val HTTP_GET_GRADE = "api/org/org"//年级列表接口
        const val HTTP_VIDEO_OR_RESOURCE_TOP = "api/video/video_personal_top"//置顶视频或者文档

        const val HTTP_GET_CONTROLLABLE_TERMINAL_ARRAY = "api/school/get_classroom_by_user_id"//获取可控终端数组
        const val HTTP_GET_LIVE_BROADCAST_LIST = "api/recorder/recorder_list"//获取录播设备列表
        const val HTTP_LIVE_BROADCAST = "/api/recorder/mobileliving"//录播控制接口

        const val HTTP_DELETE_SOME_RESOURCE = "api/resource/delete_some_resource"//批量删除或者移动到文件夹
        /**
         * The download paths sit under /index, not /api like most others.
         */
        const val HTTP_RESOURCE_DOWNLOAD = "/index/resource/resourcedownload"//资源下载(word,excel,ppt)

        const val HTTP_GET_MONITOR_FOR_CLASS_ID = "api/school/get_recorder_by_classroom"//通过教室id获取录播设备对于设备

        const val HTTP_GET_MEDIA_LIB = "api/educontrol/getIpmusic"//获取广播资源库列表-声音
        const val HTTP_GET_MEDIA_LIB_ID = "api/educontrol/ipmedia"//获取广播资源id-声音
        const val HTTP_GET_BROADCAST_IP = "api/educontrol/ip"//获取广播地址
        const val HTTP_GET_BROADCAST_TOKEN = "api/educontrol/iptoken"//获取广播TOKEN
        const val HTTP_GET_BROADCAST_PASSWORD = "api/educontrol/ipwebsocketpassword"//获取广播密码
        const val HTTP_GET_BROADCAST_TXT_NAME = "/api/educontrol/txtplaytitle"//获取广播串播文字
        const val HTTP_GET_BROADCAST_TIMES_AND_VOLUME = "api/educontrol/tasktimes"//获取广播播放次数,音量,TXT串播文字大小和颜色
        const val HTTP_GET_BROADCAST_MEDIA_LIB = "api/educontrol/ipmusiclist"//获取广播资源库列表-声音

        const val HTTP_RESOURCE_VIEW = "/api/resource/resource_view"//资源预览地址(word,excel)
        const val HTTP_RESOURCE_DOWNLOAD_PDF = "/index/resource/resourcepdfdownload"//Pdf资源下载
        const val HTTP_GET_USER_RESOURCE_SIZE = "/api/resource/get_user_resource_size"//获取用户资源使用情况(容量-M)
        const val HTTP_GET_CLASSROOM_LIST = "/api/school/get_classroom_list"//教室列表搜索
        const val HTTP_GET_CODE = "/api/educontrol/appqrcode"//录播控制图形码
        /**
         * This is a name string, not a path.
         */
        const val HTTP_ACCESS_TOKEN = "accessToken"
    }
}
