/*
 * Holds the chat client's shared settings: server host and port, broadcast action names, extra
 * keys, numeric codes for message sources, types, delivery, download and load states, request
 * codes, timing limits and file formats. A string only works where both sides use the same text.
 * Several groups reuse the same small integers, so a code means something only next to the group
 * it is compared with.
 */
package com.config;

/**
 * Every field of an interface is implicitly public, static and final, so the fields declared
 * without final below are constants too and cannot be reassigned. Implementing the interface
 * brings all the names into scope unqualified.
 */
public interface XMPPConstant {
    //包名
    public static String APPLICATION_PACKAGE_NAME = "com.chat";
    //http超时时间
    public static int HTTP_TIME_OUT = 10000;
    //配置信息
    public static String XMPP_HOST = "im-host.example";
    /**
     * 5222 is the standard XMPP client-to-server port.
     */
    public static int XMPP_PORT = 5222;//5222

    public static String START_SERVICE_ACTION = "com.chat.xx.startService";

    /*各种广播*/
    public static String ACTION_IS_LOGIN_SUCCESS = "com.android.qq.is_login_success";// 检查登陆成功广播
    /**
     * Broadcast actions are matched as exact strings. Editing one here changes it for every sender
     * and receiver that uses the constant, but not for any that spell out the old text.
     */
    public static String ACTION_NEW_MSG = "com.android.qq.newmsg";// 新消息广播
    public static String ACTION_MSG_OPER = "com.android.qq.msgoper";// 聊天消息刷新处理广播
    public static String ACTION_FRIENDS_ONLINE_STATUS_CHANGE = "com.android.qq.friends_online_status_change";// 好友在线状态变更广播
    public static String ACTION_ADDFRIEND = "com.android.qq.addfriend";// 加好友回执广播

    public static String SERVICE_NAME = "系统消息";
    public static String SERVICE_ID = "service";

    public static String OPERATION_RESULT_KEY = "tt_opeartion_result";

    /* intent extra message param*/
    public static int REQUEST_LOGIN_SUCCESS = 0;

    /*服务项*/
    public static int DEFAULT_CUSTOM_SERVICE_TYPE = 23;

    // 最近消息页面的最多显示
    public final static int MESSAGE_QUEUE_LIMIT = 40;
    /**
     * A single character used as a field separator. A value that itself contains it splits into
     * extra parts when the joined text is split again.
     */
    public static final String SPLIT = "卍"; // 分隔符
    public static final int HISTORY_PULL_PER_NUM = 5; //每次拉取聊天记录条数
    public static final int MESSAGE_DISPOSED = 1;
    public static final int MESSAGE_UNDISPOSE = 0;
    /* message extra key param*/
    public static String MSG_KEY = "msg";
    /**
     * Keys for values carried with a message. A reader must use the same key string the writer
     * used, or it gets nothing back.
     */
    public static String MSG_ID_KEY = "msg_id";
    public static String SEQ_NO_KEY = "seq_no";
    public static String FROM_ID_KEY = "from_id";
    public static String STATUS_KEY = "status";
    public static String LOGIN_ERROR_CODE_KEY = "login_error_code";
    public static String KEY_SESSION_ID = "session_id";
    public static String KEY_SESSION_TYPE = "session_type";
    public static String CONTACT_ID_KEY = "contact_id";

    // 消息发起者:
    public static int MESSAGE_SOURCE_USER = 1; // 用户发出;
    public static int MESSAGE_SOURCE_SERVICE = 2; // 服务发出
    public static int MESSAGE_SOURCE_APP = 3; // 组件发出

    //消息类型：
    public static int MESSAGE_TYPE_TEXT = 1; //文本消息
    /**
     * Text, image and audio types use 1 to 3, the same numbers as the user, service and component
     * sources above. A type compared against a source constant can therefore match by accident.
     */
    public static int MESSAGE_TYPE_IMAGE = 2; //图像消息
    public static int MESSAGE_TYPE_AUDIO = 3; //语音消息


    /**
     * These two continue the source numbering with 4 and 5, the same values as
     * MESSAGE_TYPE_ADD_FRIEND and MESSAGE_TYPE_ADD_FRIEND_SUCCESS below.
     */
    public static int MESSAGE_SOURCE_ADD = 4; // 加好友消息
    public static int MESSAGE_SOURCE_ADD_SUCCESS = 5; // 加好好回执

    /**
     * The start and end markers are different strings. A link can be cut out by finding the start
     * marker and then the first end marker after it.
     */
    public final static String MESSAGE_IMAGE_LINK_START = "&$#@~^@[{:"; // 消息链接开始标记
    public final static String MESSAGE_IMAGE_LINK_END = ":}]&$~@#@"; // 消息链接结束标记

    //消息类型：
    public static int MESSAGE_TYPE_ADD_FRIEND = 4; //添加好友
    public static int MESSAGE_TYPE_ADD_FRIEND_SUCCESS= 5; //添加好友同意

    public final static String MESSAGE_AUDIO_LINK_START = ""; // 消息链接开始标记
    public final static String MESSAGE_AUDIO_LINK_END = ""; // 消息链接结束标记

    public final static String EXTRA_CHAT_USER_ID = "chat_user_id";

    //默认请求serviceId
    public final static int DEFAULT_SERVICEID=1000;
    //默认msgId
    public final static int DEFAULT_MESSAGE_ID = -1;
    //默认消息名称：
    public final static String MSG_OVERVIEW_DISPLAY_TYPE_IMAGE = "[ 图片 ]"; //图片消息
    public final static String MSG_OVERVIEW_DISPLAY_TYPE_AUDIO = "[ 语音 ]"; //语音消息
    public final static String MSG_OVERVIEW_DISPLAY_TYPE_OTHERS = "[ 其它消息 ]"; //其它消息

    //启动项页面打开参数
    public final static String USER_DETAIL_PARAM = "FROM_PAGE";

    //监听的间隔时间
    public final static long BLOCK_USER_CHECK_INTERVAL = 15 * 60 * 1000;

    //用来记录最近最后一条聊天记录
    public final static String CUR_MESSAGE = "CUR_MESSAGE";
        /*消息队列常量*/
    //最大消息查询时间
    public static int WAITING_LIST_MONITOR_INTERVAL = 5 * 1000;
    /**
     * Measured in seconds, while the monitor interval above is in milliseconds (5 * 1000 = 5000
     * ms, five seconds).
     */
    public static int DEFAULT_PACKET_SEND_MONTOR_INTERVAL = 10; // 数据包发送超过10秒，则认为网络连接断开

    //状态变更
    public static int EVENT_UNREAD_MSG = 1;
    public static int EVENT_RECENT_INFO_CHANGED = 2;

    //消息状态变更
    public static int DS_NEW = 0;
    /**
     * Delivery states rise from 0 (new) through 1 (waiting) and 2 (sent or read) to 3
     * (acknowledged), so comparing the numbers tells how far a message got.
     */
    public final static int DS_SENT_WAIT = 1; // 发送等待
    public static int DS_SENT_OR_READ = 2;
    public static int DS_ACKED = 3;

    //协议版本号
    public final static int PROTOCOL_VERSION = 1;
    /**
     * The header length is fixed at 12 bytes. The reserved padding value further below is the
     * character '0' (code 48 in ASCII), not the number zero, so written as a byte it differs from
     * a zero byte.
     */
    public final static int PROTOCOL_HEADER_LENGTH = 12; // 协议头长度为固定的12字节长度
    // 协议保留字段（为了字节对齐而设置的）
    public final static char PROTOCOL_RESERVED = '0';

    //网络状态
    public static int NETWORK_STATUS_ONLINE = 1;
    public static int NETWORK_STATUS_OFFLINE = 0;

    /*audio medio Player 播放模式*/
    public final static int AUDIO_PLAY_MODE_NORMAL = 0;
    public final static int AUDIO_PLAY_MODE_IN_CALL = 2;

    //文件保存的格式
    public final static int FILE_SAVE_TYPE_IMAGE = 19; //保存图像消息
    public final static int FILE_SAVE_TYPE_IMAGE_ORIGINAL = 20;
    public final static int FILE_SAVE_TYPE_IMAGE_THUMBNAIL = 21;

    public final static int FILE_SAVE_TYPE_AUDIO = 22; //保存音频消息

    //文件保存的扩展名
    public static String DEFAULT_IMAGE_FORMAT = ".jpg";
    public static String DEFAULT_AUDIO_FORMAT = ".amr";

    //文件下载状态

    public final static int DOWNLOAD_IMAGE_SUCCESSED = 32;
    /**
     * The four download results are all distinct (32, 25, 34, 33). One handler can tell image from
     * audio and success from failure by the code alone.
     */
    public final static int DOWNLOAD_IMAGE_FAILED = 25;
    public final static int DOWNLOAD_AUDIO_SUCCESSED = 34;
    public final static int DOWNLOAD_AUDIO_FAILED = 33;

    //消息队列消息类型:
    public final static int MESSAGE_STATE_UNLOADING = 0; // 未加载
    public final static int MESSAGE_STATE_LOADING = 1; // 正在加载;
    public final static int MESSAGE_STATE_FINISH_SUCCESSED = 2;
    public final static int MESSAGE_STATE_UNLOAD_FAILED = 3; // 未加载失败
    public final static int MESSAGE_STATE_LOAD_FAILED = 4;// 加载失败


    //文件上传状态
    public final static int UPLOAD_SUCCESSED = 6;
    public final static int UPLOAD_FAILED = 5;

    //http 返回状态;
    public final static String KEY_MSG_SERVER_ERROR_CODE = "key_msg_server_error_code";

    public final static String MD5_KEY = "MD5_KEY_PLACEHOLDER";//加密用的密钥

    //是否自动登陆
    public final static String KEY_LOGIN_NOT_AUTO = "login_not_auto";

    /*chat 页面功能响应resquestCode 与 menuPopupWindow 的信号*/
    public static int CAMERA_WITH_DATA = 3023;
    /**
     * Popup menu kinds reuse 1 to 3 in the same order as the text, image and audio message types.
     */
    public static int POPUP_MENU_TYPE_TEXT = 1;
    public static int POPUP_MENU_TYPE_IMAGE = 2;
    public static int POPUP_MENU_TYPE_AUDIO = 3;


    /*语音消息style相关参数*/
    //录音的最大时长
    public static float RECORD_AUDIO_MAX_TIME = 20.0f;
    //遮罩view的显示
    public static int SHOW_PROGRESS_BAR_INTERVAL = 5;//每个视窗显示的时间长度

    //标识chatpage 发送语音的UI显示
    public static float RECORD_AUDIO_TOO_SHORT = 0.5f;

    //默认显示的相片的长宽 dp
    public static int IMAGE_MESSAGE_DEFAULT_WIDTH = 100;
    /**
     * Default image size in dp. The pixel size is these values times the screen density; for
     * example, 100 dp at density 2.0 is 200 px.
     */
    public static int IMAGE_MESSAGE_DEFAULT_HEIGHT = 100;

    //每次刷新的的间隔
    public final static int PULL_TO_REFRESH_INTERVAL = 3;
    //语音消息录制时的最大时间
    public static int AUDIO_RECORD_MAX_LENGTH = 60 * 2; //2分钟
    /**
     * At most 100 contacts. AUDIO_RECORD_MAX_LENGTH just above is 60 * 2 = 120, a different number
     * from the 20.0f in RECORD_AUDIO_MAX_TIME, so check which one a feature reads before changing
     * either.
     */
    public final static int MAX_CONTACTS_COUNT = 100;
    // 聊天记录搜索,搜索结果类型
    // 结果类型，0：搜索结果，1：分类
    public final static int CHAT_SEARCH_RESULT_TYPE_RESULT = 0;
    public final static int CHAT_SEARCH_RESULT_TYPE_CATEGORY = 1;

    /* 消息方向*/
    public static int INCOMING = 0; // 收到的信息
    public static int OUTGOING = 1; // 发出的信息

    // 消息发送者name && 消息id 从组件中传入活动，复用该活动，将更新信息
    public final static String KEY_AVATAR_URL = "key_avatar_url";
    public final static String OBJECT_PARAM = "OBJECT_PARAM";
    public final static String KEY_USER_PROFILE_ID = "user_profile_id";
    public final static String KEY_IS_IMAGE_CONTACT_AVATAR = "is_image_contact_avatar";


    //企业部门名称
    public final static String KEY_LOCATE_DEPARTMENT = "key_locate_department";
    public static final int MAX_SELECT_IMAGE_COUNT = 4;

    //当不需要修改照片时
    public static final String KEY_DONT_MODIFY_IMAGE_URI = "dont_modify_image_uri";

    //GroupManager
    public static final int GROUP_MANAGER_ADD_RESULT = 6;
    public static final int GROUP_MANAGER_GRID_ROW_SIZE = 4;

    public static final int HIDE_OTHER_PANNEL = 38;

    // 能抓拍请求有些手机可以自动捕捉，有些手机则获取不了，就必须要手动
    public final static int CAMERA_BACK_DATA = 1;
    /**
     * Result codes 1 to 5 cover camera, album, album grid, preview and chat page returns.
     * CAMERA_WITH_DATA (3023) above lies outside this range.
     */
    public final static int ALBUM_BACK_DATA = 2;
    public final static int ALBUM_GRID_BACK = 3;
    public final static int ALBUM_PREVIEW_BACK = 4;
    public final static int CHAT_MESSAGE_BACK = 5; //back from chatPage ;

    //相册列表session list
    public final static String IS_REFRESH_LIST = "IS_REFRESH_LIST";
    public final static String ALBUM_IMAGEPAHT_LIST = "ALBUM_IMAGE_LIST";

    public final static String EXTRA_IMAGE_LIST = "imagelist";
    public final static String EXTRA_ALBUM_NAME = "name";
    public final static String EXTRA_ADAPTER_NAME = "adapter";
    //预览参数
    public static final String PREVIEW_TEXT_CONTENT = "content";



    //webView
    public static final String WEBVIEW_URL = "WEBVIEW_URL";




    //映射图片的类型：
    public final static int MEDIA_TYPE_IMAGE = 1;//图像

}
