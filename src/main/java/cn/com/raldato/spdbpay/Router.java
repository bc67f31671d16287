/*
 * Defines the callback that receives a routed payment's result, plain text and signature.
 */
package cn.com.raldato.spdbpay;

import android.content.Context;

public class Router {

    public static abstract class RouterCallback {

        public abstract void onRouteResult(Context context, String payResult, String plain, String signature);
    }
}
