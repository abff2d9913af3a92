/*
 * Holds the app's shared constants in one interface: result codes, handler message codes, request
 * and result codes, string keys, storage paths, sizes and times. Every field is implicitly public,
 * static and final, so classes can read them by name or by implementing the interface. The
 * primitive and string values are compile-time constants that Java copies into each class that
 * reads them, so a changed value only takes effect in classes that are recompiled.
 */
package com.ralrebex.qgs.util;

public interface Constants {
    /**
     * String result codes must be compared with equals, since == tests identity and not content.
     */
    public static final String VALUE_RESULT_CODE_SUCCESS = "0";
    public static final String VALUE_RESULT_CODE_WEIBO_AUTH_FAILURE = "1";
    /**
     * Unlike the string codes around it, this timeout code is an int, so it cannot be matched with
     * equals against a string code without a conversion.
     */
    public static final int VALUE_RESULT_CODE_WEIBO_AUTH_TIMEOUT = 9999;
    public static final String VALUE_RESULT_CODE_APP_NO_APP_DATE = "3127";

    /**
     * No two MSG_HANDLER constants in this interface share a value, and below 57 only 17, 19, 20,
     * 26 and 53 are free; a new code needs an unused value, because a switch with two equal case
     * labels would not compile.
     */
    public static final int MSG_HANDLER_SUCCESS_COLUMN_RECOMMEND = 0;
    public static final int MSG_HANDLER_LOADING_BLOCK_START = 1;
    public static final int MSG_HANDLER_LOADING_BLOCK_STOP = 2;
    public static final int MSG_HANDLER_FAILED_COLUMN_RECOMMEND = 3;
    public static final int MSG_HANDLER_DOWNLOAD_IMAGE_FAILED = 4;
    public static final int MSG_HANDLER_CACHE_CLEAR_IMAGE_MEMOERY_TOTOAL = 6;
    public static final int MSG_HANDLER_GET_LARGER_IMAGE_SUEEESS = 7;
    public static final int MSG_HANDLER_GIF_LOADING_PROGRESS = 8;
    public static final int MSG_HANDLER_FAILED_CREATE_RALREBEX_FOLDER = 9;
    public static final int MSG_HANDLER_SUCCESS_COLUMN_LIVE_TAG = 10;
    public static final int MSG_HANDLER_SUCCESS_GET_DATA = 11;
    public static final int MSG_HANDLER_FAILED_GET_DATA = 12;
    public static final int MSG_HANDLER_SUCCESS_COLUMN_SPECIFIC = 13;
    public static final int MSG_HANDLER_FAILED_COLUMN_LIVE_TAG = 14;
    public static final int MSG_HANDLER_FAILED_MSG_COUNT = 18;
    public static final int MSG_HANDLER_SEND_COMMENT_SUCESS = 21;
    public static final int MSG_HANDLER_INPUT_IN_SCOPE = 22;
    public static final int MSG_HANDLER_INPUT_OUT_SCOPE = 23;
    public static final int MSG_HANDLER_SUCCESS_GET_DATA_NULL = 43;
    public static final int MSG_HANDLER_UI_CHANGE = 44;
    public static final int MSG_HANDLER_SEND_COMMENT_FAILED = 45;
    public static final int MSG_HANDLER_NO_DATA_RECOMMEND = 46;
    public static final int MSG_HANDLER_NO_DATA_MY_FAVOURITE = 47;
    public static final long TIMEOUT_EXIT = 2000;
    public static final String RALREBEX_TV_SDCARD_PATH = "ralrebex_tv";
    /**
     * Resolves to "ralrebex_tv/save"; both this and the cache path are relative and follow the folder
     * constant above.
     */
    public static final String RALREBEX_TV_SAVE_PATH = RALREBEX_TV_SDCARD_PATH + "/save";
    /**
     * The leading dot in ".cache" follows the Unix convention for a hidden entry; the whole value
     * resolves to "ralrebex_tv/.cache".
     */
    public static final String RALREBEX_TV_CACHE_PATH = RALREBEX_TV_SDCARD_PATH + "/.cache";
    public static final String ACTION_DELETE_BATCH_FAV = "action_delete_batch_fav";
    /**
     * The product is computed in int arithmetic and only then widened to long; 104857600 fits, but
     * a factor pushing it past 2147483647 would overflow before widening unless one operand is
     * written as a long.
     */
    public static final long   NUM_UPLINE_CACHE = 100 * 1024 * 1024;   // 100M
    /**
     * Evaluates to 604800000, the milliseconds in 7 days, held in an int; the int limit allows at
     * most 24 days, since 25 days would be 2160000000 and wrap to a negative number.
     */
    public static final int    NUM_DAY_NOT_DELETE = 60 * 60 * 1000 * 24 * 7;    // 7 days
    /**
     * These key strings are case-sensitive, so "Response" and "result-code" must match exactly
     * wherever they are looked up.
     */
    public static final String KEY_RESPONSE = "Response";
    public static final String KEY_RESULTE_CODE = "result-code";
    public static final String KEY_RTVC_LIST = "rtvc_list";
    public static final String TAG_WEIBO_SINA = "sina";
    public static final String TAG_WEIBO_QQ = "qq";
    public static final int MSG_HANDLER_SUCCESS_MSG = 16;
    /**
     * Request codes run from 1000 to 1011 and result codes from 3000 to 3014, each value used once
     * within its group, so a returned code identifies its source; new ones should continue past
     * the current highest.
     */
    public static final int REQUEST_CODE_PREVIOUS_COLUMN_LIST = 1000;
    public static final int REQUEST_CODE_LOGIN_WEIBO = 1001;
    public static final int RESULT_CODE_LOGIN_WEIBO = 3001;
    public static final String REDIRECT_URL = "http://api.example/tv_api/loginSina";
    public static final int REQUEST_CODE_SYS_MSG = 1002;
    public static final int REQUEST_CODE_ACCOUNT_SETTING = 1003;
    public static final int REQUEST_CODE_BIND_WEIBO = 1004;
    public static final int REQUEST_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST = 1005;
    public static final int RESULT_CODE_PREVIOUS_COLUMN_LIST = 3000;
    public static final int RESULT_CODE_SYS_MSG_COLUMN = 3002;
    public static final int RESULT_CODE_SYS_MSG_ACTIVITY = 3003;
    public static final int RESULT_CODE_SYS_MSG_FAVOURIT = 3004;
    public static final int RESULT_CODE_SYS_ACCOUNT_LOGOUT = 3005;
    public static final int RESULT_CODE_SYS_BIND_WEIBO = 3006;
    public static final int RESULT_CODE_SYS_MSG_TO_ACTION = 3011;
    public static final int RESULT_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST = 3007;
    public static final int MSG_HANDLER_FAILED_EPG = 31;
    public static final String INTENT_NAME_FAV_WITH_NETWORK = "intent_name_fav_with_network";
    public static final int MSG_HANDLER_HIDE_ERROR_INFO = 41;
    /**
     * Evaluates to 10000; like the other TIME_ fields it is declared long.
     */
    public static final long TIME_DEFAULT_LIVE_STREAM = 10 * 1000;
    public static final int MSG_HANDLER_DOWNLOAD_FAILED = 37;
    public static final int MSG_HANDLER_DOWNLOAD_TOTAL = 38;
    public static final int MSG_HANDLER_SUCCESS_FEEDBACK = 48;
    public static final int MSG_HANDLER_FAILED_FEEDBACK = 49;
    public static final int MSG_HANDLER_CACHE_CLEAR_IMAGE_PROGRESS_DATA = 5;
    public static final int MSG_HANDLER_DOWNLOAD_FINISH = 39;
    public static final int MSG_HANDLER_SHOW_ERROR_INFO = 40;
    public static final int MSG_HANDLER_FAILED_MSG = 15;
    public static final int MSG_HANDLER_DOWNLOAD_UPDATE = 36;
    public static final int MSG_HANDLER_SUCCESS_GET_ATTENTION = 24;
    public static final int REQUEST_CODE_EPG = 1006;
    public static final int RESULT_CODE_EPG = 3008;
    public static final int REQUEST_CODE_ACCOUNT_INFO = 1007;
    public static final int REQUEST_CODE_IMAGE_SHOW = 1008;
    public static final int REQUEST_CODE_PERSONAL_CENTER = 1009;
    public static final int RESULT_CODE_ACCOUNT_INFO = 3009;
    public static final int RESULT_CODE_IMAGE_SHOW = 3010;
    /**
     * All the INTENT_ keys in this interface are distinct strings, so no two keys collide; a new
     * key needs a value not already used here.
     */
    public static final String INTENT_NAME_URL = "intent_url";
    public static final String INTENT_NAME_URL_VIDEO = "intent_name_url_video";
    public static final String INTENT_NAME_EPG = "intent_name_epg";
    public static final String INTENT_NAME_CHANNEL_ID = "intent_name_channel_id";
    public static final String INTENT_NAME_FROM = "intent_name_from";
    public static final String INTENT_NAME_CURRENT_TIME = "intent_name_current_time";
    public static final String INTENT_NAME_IDENTIFY = "intent_name_identify";
    public static final String INTENT_NAME_TAG = "intent_name_tag";
    public static final String INTENT_NAME_DATA = "intent_name_data";
    public static final String INTENT_NAME_COLUMN = "intent_name_column";
    public static final String INTENT_NAME_COMMENT_COLUMN = "intent_name_comment_column";
    public static final String INTENT_NAME_URL_WEIBO_BIND = "intent_url_weibo_bind";
    public static final String INTENT_NAME_URL_TYPE = "intent_name_url_type";
    public static final String INTENT_NAME_FEED_ID = "intent_name_feed_id";
    public static final String INTENT_NAME_COLUMN_ID = "intent_name_column_id";
    public static final String INTENT_NAME_COMMENT_COLUMN_ID = "intent_name_comment_column_id";
    public static final String INTENT_NAME_TAG_INFO_ITEM = "intent_name_tag_info_item";
    public static final String INTENT_NAME_ADV = "intent_name_adv";
    public static final String INTENT_NAME_ADV_FLAG = "intent_name_adv_flag";
    public static final int MSG_HANDLER_SUCCESS_GET_ORDER = 25;
    public static final int MSG_HANDLER_SUCCESS_EPG = 30;
    public static final int MSG_HANDLER_EPG_SHOW_PAGE_FIRST = 33;
    public static final int MSG_HANDLER_EPG_SHOW_SEPCIAL = 32;
    public static final int MSG_HANDLER_FAILED_COLUMN_SPECIFY = 42;
    public static final int MSG_HANDLER_SUCCESS_COLUMN_LIVE_TAG_MORE = 34;
    public static final int MSG_HANDLER_FAILED_COLUMN_LIVE_TAG_MORE = 35;
    public static final String APP_VERSION = "1.0.0";
    public static final String ACTION_TIME_HOUR_HALF = "action_time_hour_half";
    public static final String INTENT_FROM_EPG = "intent_from_epg";
    /**
     * The three status values are consecutive from 0, in the order unplayed, playing, played.
     */
    public static final int STATUS_COLUMN_UNPLAY = 0;
    public static final int STATUS_COLUMN_PLAYING = 1;
    public static final int STATUS_COLUMN_PLAYED = 2;
    public static final int REQUEST_CODE_START_ACTION_ACTIVITY = 1010;
    /**
     * FLAG_ADV_MAIN and FLAG_ADV_EPG are 1 and 2; no flag here uses 0.
     */
    public static final int FLAG_ADV_MAIN = 1;
    public static final int FLAG_ADV_EPG = 2;
    public static final int REQUEST_CODE_GROUP_GOODS_ACTIVITY = 1011;
    public static final String INTENT_NAME_GROUP_GOODS = "intent_name_group_goods";
    public static final String INTENT_RANK_ITEM = "intent_name_rank_item";
    public static final String INTENT_RANK_ITEM_ID = "intent_name_rank_item_id";
    public static final String SHARE_WEBPAGE = "m.example";
    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    public static final int RESULT_CODE_GROUP_GOODS_COVER_FAV_CHANGED = 3013;
    public static final int RESULT_CODE_FINISH_ACTION_ACTIVITY = 3012;
    public static final int RESULT_CODE_ADV = 3014;
    public static final String INTENT_NAME_DOWNLOAD_FILE = "intent_name_download_file";
    public static final String INTENT_NAME_COLUMN_INFO_COLUMN = "intent_name_column_info_column";
    /**
     * NOT_UPDATE and IS_MULTIPLE are fixed false constants, so any branch guarded by them stays
     * inactive until the value is changed and the classes that read it are recompiled.
     */
    public static final boolean NOT_UPDATE = false;
    public static final int MSG_HANDLER_SUCCESS_GET_ACTION = 100;
    public static final int MSG_HANDLER_FAILED_GET_ACTION = 101;
    public static final int MSG_HANDLER_SUCCESS_ACTION_SHARE = 102;
    public static final int MSG_HANDLER_FAILED_ACTION_SHARE = 103;
    public static final String INTENT_NAME_COLUMN_INFO_WEIBO_TYPE = "intent_name_column_info_weibo_type";
    public static final String INTENT_NAME_COLUMN_INFO_WEIBO_ID = "intent_name_column_info_weibo_id";
    public static final int MSG_HANDLER_FAILED_ACTION_SUBMIT_ANSWER = 104;
    public static final String INTENT_URL_FROM_TYPE = "url_from_type";
    public static final String INTENT_URL_FROM_ID = "url_from_type_id";
    public static final String INTENT_NAME_COPYTRIGHT_VIDEO = "intent_name_copyright_video";
    public static final int MSG_HANDLER_VIDEO_READY = 106;
    public static final int MSG_HANDLER_FAILED_AUTH_ACTION_SHARE = 105;
    /**
     * Play data types are 1 for normal and 2 for period video, while GROUP_TYPE_PERIOD_VIDEO below
     * is -1, a negative value outside that positive range.
     */
    public static final int PLAY_DATA_TYPE_PERIOD_VIDEO = 2;
    public static final int PLAY_DATA_TYPE_NORMAL = 1;
    /**
     * Bundle keys are matched as exact strings, so the code that stores the loading title and the
     * code that reads it must both use this constant instead of retyping the key.
     */
    public static final String BUNDLE_LOADING_TITLE = "bundle_loading_tile";
    public static final String BUNDLE_LOADING_CONTENT = "bundle_loading_content";
    public static final int GROUP_TYPE_PERIOD_VIDEO = -1;
    public static final long TIME_DEFAULT_MSG = 5 * 1000;
    public static final boolean IS_MULTIPLE = false;
    /**
     * TV_ID and TV_COLUMN_ID are held as strings, not numbers, so they compare and concatenate as
     * text.
     */
    public static final String TV_ID = "50";
    public static final String TV_COLUMN_ID = "6594";
    /**
     * 1 * 60 * 1000 gives 60000, and TIME_WAKEUP below gives 600000, ten times this value.
     */
    public static final long TIME_SCREEN_DARK = 1 * 60 * 1000;
    public static final long TIME_WAKEUP = 10 * 60 * 1000;
    /**
     * The dark and light messages take 51 and 52, just after the adapter-clear code 50 declared
     * below.
     */
    public static final int MSG_HANDLER_SCREEN_DARK = 51;
    public static final int MSG_HANDLER_SCREEN_LIGHT = 52;
    public static final int MSG_HANDLER_EPG_CLEAR_ADAPTER_DATA = 50;
    public static final int MSG_HANDLER_EPG_SHOW_TIPS = 28;
    public static final int MSG_HANDLER_EPG_SHOW_NOW = 29;
    public static final int MSG_HANDLER_EXIT_NOT = 27;
    public static final int MSG_HANDLER_EPG_SHOW_NOW_ANIM_LEFT = 54;
    public static final int MSG_HANDLER_EPG_SHOW_NOW_ANIM_RIGHT = 55;
    public static final int MSG_HANDLER_WEIBO_AUTH_FAILURE = 56;
    public static final String OPEN_ACTION_ACTIVITY = "intent.open.action.activity";
    /**
     * The identify codes occupy 200 to 203, and the location timeout after them takes 204, a block
     * kept apart from the lower message codes.
     */
    public static final int MSG_HANDLER_EPG_IDENTIFY_QUIT = 200;
    public static final String DISPATCH_CHANNEL = "300501";
    public static final String INTENT_NAME_SYSTEM_TIME = "intent_name_system_time";
    // 重新检测地址定位超时
    public static final int MSG_LOCATION_UPDATE_TIMEOUT = 204;
    public static final int MSG_HANDLER_EPG_IDENTIFY_SUCCESS = 201;
    public static final int MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT = 202;
    public static final int MSG_HANDLER_EPG_IDENTIFY_FAILURE_NETWORK = 203;
}
