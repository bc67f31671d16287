/*
 * Holds string constants used as shared-preference file names and keys across the user module,
 * plus two int constants; it has no state or behaviour. In the hybrid service, SP_HELLO_BIKE_APP
 * is passed to SPHandle.getInstance as the file name, and IS_APP_NOT_FIRST_LOGIN is used as a
 * boolean key inside it. Most groups below follow that layout: an SP_ file constant, then the keys
 * declared under it. The string values are what reach storage, so renaming a Java constant is
 * harmless, but changing a value leaves anything written under the old string unread.
 */
package com.cytavel.userbundle.config;

public class UserCacheConfig
{
    /**
     * Has no SP_ file constant beside it, unlike most groups below.
     */
    public static final String VIP = "vip";

    // 版本升级
    public static final String SP_VERSION_INFO = "sp_version_info";

    /**
     * File constant followed by its one key, the same file-then-keys layout as the groups below.
     */
    public static final String SP_LAST_DEPOSIT_SUCCESS = "sp_last_deposit_success";
    public static final String LAST_DEPOSIT_STATUS = "last_deposit_status";

    // 支付折叠
    public static final String SP_PAY_FOLD_SHOW = "sp_pay_fold_show";
    /**
     * The key drops the SP_ prefix of its file constant while keeping the rest of the name;
     * several groups below repeat this pairing.
     */
    public static final String PAY_FOLD_SHOW = "pay_fold_show";

    // 我的模块
    public static final String LAST_USER_HEAD_IMAGE = "last_user_head_image";
    public static final String USER_SEX = "user_sex";
    /**
     * The file value and key value differ only by an underscore inside the name, so copy both
     * exactly when reading or writing.
     */
    public static final String SP_MYINFO_SHAREINFO = "sp_myinfo_shareinfo";
    public static final String MYINFO_SHARE_INFO = "myinfo_share_info";

    // 公园活动奖励配置
    public static final String SP_PARK_AWARD_ACTIVE = "sp_park_award_active";
    /**
     * The only key under the park award file constant above it.
     */
    public static final String BONUS_REWARD_FACTOR = "bonus_reward_factor";

    // 会员等级
    public static final String SP_VIP_LEVEL_SAVE = "sp_vip_level_save";
    /**
     * Two keys share one file here: the saved level and the update-shown flag are stored
     * separately.
     */
    public static final String VIP_LEVEL_SAVE = "vip_level_save";
    public static final String VIP_LEVEL_UPDATE_SHOW = "vip_level_update_show";

    // 阿里分期开启
    public static final String SP_ALI_PAY_ACTIVE = "sp_ali_pay_active";
    /**
     * The only key under the file constant above it.
     */
    public static final String ALI_PAY_ACTIVE = "ali_pay_active";

    // 行程记录
    public static final String LAST_LOAD_TIME_CREDIT_ALL = "last_load_time_credit_all";
    /**
     * Each list has its own last-load-time key, so the two are tracked independently.
     */
    public static final String LAST_LOAD_TIME_CREDIT_BAD = "last_load_time_credit_bad";

    // hellobi
    public static final String LAST_LOAD_TIME_HELLOBI_ALL = "last_load_time_hellobi_all";

    // 免押金时间轴
    public static final String LAST_LOAD_TIME_HELLORIDECARD_ALL = "last_load_time_helloridecard_all";
    /**
     * One last-load-time key per timeline source, each stored separately from the others.
     */
    public static final String LAST_LOAD_TIME_ALIRIDECARD_ALL = "last_load_time_aliridecard_all";
    public static final String LAST_LOAD_TIME_REDPACKET_ALL = "last_load_time_redpacket_all";

    // 功能测试
    public static final String SP_FUNCTION_TEST = "sp_function_test";

    // 阿里登录失败
    public static final String SP_ALI_LOGIN_FAIL = "sp_ali_login_fail";
    /**
     * The only key under the file constant above it.
     */
    public static final String ALI_LOGIN_FAIL_TIMES = "ali_login_fail_times";

    /**
     * Sits outside any group comment; SP_HELLOB_SHOW_NEW_RULE_POINT further down is a separate
     * value, not the same entry.
     */
    public static final String SP_HELLOB_SHOW_NEW_RULE_TIPS = "sp_hellob_show_new_rule_tips";
    

    // -----------------------免押金 start--------------------------------------
    public static final String LAST_FREEDEPOSIT_ZMMY_COUNT = "last_freedeposit_zmmy_count";
    /**
     * Count and time keys come in pairs per source, so code that updates one of a pair normally
     * touches the other.
     */
    public static final String LAST_FREEDEPOSIT_ZMMY_TIME = "last_freedeposit_zmmy_time";
    public static final String LAST_FREEDEPOSIT_RIDECARD_COUNT = "last_freedeposit_ridecard_count";
    public static final String LAST_FREEDEPOSIT_RIDECARD_TIME = "last_freedeposit_ridecard_time";
    // -----------------------免押金 end----------------------------------------

    // -----------------------底部tab start--------------------------------------
    public static final String SP_LAST_TAB = "sp_last_tab";
    public static final String LAST_TAB_ITEMS = "last_tab_items";
    /**
     * A second file constant in the tab group, with no key of its own declared here.
     */
    public static final String SP_TAB_CONFIG = "sp_tab_config";
    // -----------------------底部tab end----------------------------------------

    public static final String SP_HELLO_BIKE_APP = "sp_hello_bike_app";
    /**
     * Shares the SP_HELLO_BIKE_APP file with IS_APP_NOT_FIRST_LOGIN and with the literal
     * adRecommendEnable key that the hybrid service writes there.
     */
    public static final String IS_FIRST_LOAD_CONTACTS_PERMISSION = "is_first_load_contacts_permission";

    // --------------------------------------------------占用订单弹窗----------------------------------------------
    public static final int INT_ZERO = 0;
    /**
     * The only int constants in the class; they hold the literal values 0 and 1, not storage
     * names.
     */
    public static final int INT_ONE = 1;
    public static final String LAST_SHOW_OCCUPY_COUNT = "last_show_occupy_count";
    public static final String LAST_SHOW_OCCUPY_TIME = "last_show_occupy_time";
    public static final String SELA_OCCUPY_WARN = "sela_occupy_warn";
    /**
     * A file constant declared in the middle of the occupy group rather than at its head.
     */
    public static final String SP_HELLOB = "sp_hellob";
    public static final String SP_HELLOB_SHOW_NEW_RULE_POINT = "sp_hellob_show_new_rule_point";

    //钱包分类
    public static final String LAST_TAB_TYPE = "last_tab_type";
    public static final String SHARED_ACCOUNT_FREEZE_DIALOG = "shared_account_freeze_dialog";
    public static final String IS_SHOW_HELLO_CREDIT_VERSION_UPDATE_DIALOG = "is_show_hello_credit_version_update_dialog";

    /**
     * Marked deprecated, so the compiler warns on any new read or write of this key.
     */
    @Deprecated
    public static final String SELA_OCCUPY_WARN_DATE = "sela_occupy_warn_date";
    @Deprecated
    public static final String SELA_OCCUPY_WARN_COUNT = "sela_occupy_warn_count";

    public static final String LAST_MINE_CONFIG = "last_mine_config";
    public static final String MENU_ITEM = "menu_item";
    public static final String HELLO_COIN = "hello_coin";
    // 记录上一次还有多少个小红点
    public static final String LAST_SHOW_MENU_ITEM_SUBSCRIPT = "last_show_menu_item_subscript";
    public static final String LAST_NEXT_SHOW_MENU_ITEM_INDEX = "last_next_show_menu_item_index";
    /**
     * Upper-case value, unlike most keys here; the stored name is exactly this string.
     */
    public static final String KEY_LAST_SHOW_HAPPY_GAME_ENERGY_DATA = "KEY_LAST_SHOW_HAPPY_GAME_ENERGY_DATA";

    public static final String SP_USER_LOGIN_ACTION_BEGIN_TIME_CONFIG = "sp_user_login_action_begin_time_config";
    public static final String USER_LOGIN_ACTION_BEGIN_TIME = "user_login_action_begin_time";
    // IM消息缓存
    public static final String SP_IM_NUMS = "sp_im_nums";
    public static final String SP_IM_CACHE = "sp_im_cache";
    public static final String SP_PUSH_CACHE = "sp_push_cache";
    /**
     * These three values are camelCase rather than snake_case; readers must use the exact string.
     */
    public static final String UN_READ_NUMS = "unReadNums";// 未读消息总数
    public static final String UN_READ_ACTIVITY_NUMS = "unReadActivityNums";// 未读活动总数
    public static final String LAST_TAB_INDEX = "last_tab_index";// 最后一次tab选择的位置
    public static final String SP_USER_LOGIN_SUCCESS_USERINFO = "sp_user_login_success_userinfo";
    public static final String USER_LOGIN_SUCCESS_USERINFO = "user_login_success_userinfo";
    // 注销账号相关信息
    public static final String SP_USER_DELETE_ACCOUNT_INFO = "sp_user_delete_account_info";
    public static final String USER_DELETE_ACCOUNT_INFO = "user_delete_account_info";
    // 一键登录
    public static final String SP_USER_LOGIN_QUICK_LOGIN = "sp_user_login_quick_login";
    public static final String USER_LOGIN_QUICK_LOGIN_PHONE = "user_login_quick_login_phone";
    public static final String USER_LOGIN_QUICK_LOGIN_SWITCH = "user_login_quick_login_switch";
    public static final String USER_LOGIN_QUICK_LOGIN_NEW_SWITCH = "user_login_quick_login_new_switch";
    public static final String USER_QUICK_LOGIN_CHINA_MOBILE = "user_quick_login_china_mobile";
    public static final String USER_QUICK_LOGIN_CHINA_UNICOM = "user_quick_login_china_unicom";
    public static final String USER_QUICK_LOGIN_CHINA_TELECOM = "user_quick_login_china_telecom";
    public static final String USER_QUICK_LOGIN_CHINA_MOBILE_SDK = "user_quick_login_china_mobile_sdk";
    public static final String USER_QUICK_LOGIN_MOB = "user_quick_login_mob";
    public static final String SP_USER_LOGIN = "sp_user_login";
    /**
     * A different string from the isFromTokenInValid intent extra that the login callback and
     * hybrid service put on the login intent.
     */
    public static final String USER_LOGIN_IS_FROM_TOKEN_INVALID = "user_login_is_from_token_invalid";
    // 登录操作路径信息
    public static final String USER_LOGIN_OPERATE_TRACK_INFO = "user_login_operate_track_info";

    // app评分
    public static final String USER_APP_SCORE = "user_app_score";

    //钱包途标
    public static final String SP_USER_WALLET_LABEL_POINT = "sp_user_wallet_label_point";
    public static final String USER_WALLET_LABEL_POINT = "user_wallet_label_point";
    
    public static final String SP_USER_COUPON_SORT_RULE_TIPS = "sp_user_coupon_sort_rule_tips";
    /**
     * Uses a KEY_SP_ prefix for a key, not a file; the file constant is the one above it.
     */
    public static final String KEY_SP_USER_COUPON_SORT_RULE_TIPS = "key_sp_user_coupon_sort_rule_tips";

    //钱包购券活动
    public static final String SP_USER_WALLET_BUY_COUPON_LABEL_POINT = "sp_user_wallet_buy_coupon_label_point";
    public static final String USER_WALLET_BUY_COUPON_LABEL_POINT = "user_wallet_buy_coupon_label_point";

    public static final String SP_USER_MSG_CENTER = "sp_user_msg_center";
    public static final String KEY_SP_USER_MSG_CENTER_NOTICE_NUM = "key_sp_user_msg_center_notice_num";
    public static final String KEY_SP_USER_MSG_CENTER_IS_SHOW_USER_PUSH_MSG_TAB = "key_sp_user_msg_center_is_show_user_push_msg_tab";
    public static final String KEY_SP_USER_MSG_CENTER_HAS_USER_PUSH_MSG = "key_sp_user_msg_center_has_user_push_msg";
    /**
     * Upper-case value declared among the message-center keys but with no KEY_SP_ prefix.
     */
    public static final String APP_FIRST_OPEN_CHECK_PIN_CODE = "APP_FIRST_OPEN_CHECK_PIN_CODE";
    
    //是否是新安装app
    public static final String IS_APP_NOT_FIRST_LOGIN = "is_app_not_first_login";

}
