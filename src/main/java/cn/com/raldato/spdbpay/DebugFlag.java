package cn.com.raldato.spdbpay;

/**
 * When set, the back key is forwarded to the page's onBackPressed().
 */
class DebugFlag {
    static boolean enabled;
}
