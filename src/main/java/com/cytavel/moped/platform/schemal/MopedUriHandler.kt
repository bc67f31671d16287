/*
 * Routes an app URL or a bare path to a screen, optionally behind a login check.
 * handleUriWithParams runs its jump through checkLoginThen, which either runs it at once or defers
 * it until a login succeeds. A URI with no scheme is routed by its path, with query values and the
 * caller's params as extras, and opens a web page if routing fails. A URI whose scheme matches the
 * router host's scheme is routed whole and falls back to a VIEW intent. Any other scheme goes
 * straight to the web page, and openAppHome and openMopedHome route to fixed paths.
 */
package com.cytavel.moped.platform.schemal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.router.HelloRouter
import com.cytavel.router.register.HelloRouterRegister
import com.sankuai.waimai.router.core.OnCompleteListener
import com.sankuai.waimai.router.core.UriRequest

object MopedUriHandler {

    /**
     * 支持 app 处理 uir跳转。无参数
     *
     */
    @JvmStatic
    fun handleUri(context: Context,urlOrPath:String) {
        // The defaults apply here: no login check and an empty params map.
        handleUriWithParams(context,urlOrPath)
    }


    /**
     * 支持 app 处理 uir跳转。可携带参数进行跳转，有参数形式
     *
     * @params  params           uir携带的参数。
     * @params  checkLogin       是否验证登录态，如果验证，跳转页面 之前需要登录
     */
    @JvmStatic
    fun handleUriWithParams(context: Context,urlOrPath:String,checkLogin: Boolean = false, params: HashMap<String, String>? = HashMap()) {
        checkLoginThen(context, checkLogin) {
            Uri.parse(urlOrPath)?.run parsed@{
                // An empty scheme means a bare path such as "/moped/detail?id=3". Only
                // "/moped/detail" is routed, and id=3 is carried as an extra.
                if (android.text.TextUtils.isEmpty(scheme)) {
                    HelloRouter.build(context, path)
                        .onComplete(object : OnCompleteListener {
                            override fun onSuccess(request: UriRequest) {
                            }

                            // The router could not handle the path, so the original string, query
                            // included, is opened as a web page.
                            override fun onError(request: UriRequest, resultCode: Int) {
                                //启动moped中的h5页面
                                WebStarter.with(context).url(urlOrPath).start()
                            }
                        })?.run {
                            //设置Query请求参数
                            parseQueryParams(this@parsed).map { putExtra(it.key, it.value) }
                            // Caller params are added after the query values and are used only in
                            // this no-scheme branch.
                            params?.map { putExtra(it.key, it.value) }
                            // run returns the builder itself, so start() is called on the
                            // configured request.
                            this
                        }?.start()
                } else if (TextUtils.equals(scheme,HelloRouterRegister.instance().routerHost()?.scheme())) {
                    // With a matching scheme the whole string, query included, is routed, and its
                    // query values are also added as extras.
                    HelloRouter.build(context, urlOrPath)
                        .onComplete(object : OnCompleteListener {
                            override fun onSuccess(request: UriRequest) {
                            }

                            // If routing fails, the URL is offered to the system as a VIEW intent
                            // in the DEFAULT category. A launch failure, such as no matching
                            // activity, is caught and only printed.
                            override fun onError(request: UriRequest, resultCode: Int) {
                                try {
                                    val intent = Intent()
                                    intent.action = "android.intent.action.VIEW"
                                    val content_url = Uri.parse(urlOrPath)
                                    intent.data = content_url
                                    intent.addCategory("android.intent.category.DEFAULT")
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        })?.run {
                            //设置Query请求参数
                            parseQueryParams(this@parsed).map { putExtra(it.key, it.value) }
                            this
                        }?.start()
                } else {
                    //启动moped中的h5页面
                    WebStarter.with(context).url(urlOrPath).start()
                }
            }
        }
    }

    /**
     * 跳转app首页。
     *
     */
    @JvmStatic
    fun openAppHome(context: Context?) {
        // NEW_TASK allows a non-activity context to start this screen, and CLEAR_TOP removes
        // activities above an existing home screen.
        HelloRouter.build(context, "/app/home").setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP).start()
    }

    /**
     * 跳转moped首页。
     */
    @JvmStatic
    fun openMopedHome(context: Context?) {
        // Unlike openAppHome, this sets no NEW_TASK flag, only CLEAR_TOP.
        HelloRouter.build(context, "/moped/home").setIntentFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start()
    }


    /**
     * 验证登录态，
     * 如果已经登录，执行 执行任务 function
     * 如果未登录，跳转登录页面，登录后 执行 执行任务 function
     *
     * @params  function           登录成功后 执行的任务代码块。其中可能包含querypram提取的跳转参数。
     */
    private fun checkLoginThen(context: Context, checkLogin: Boolean, function: () -> Unit ) {
        // Without checkLogin the block runs at once, in the last step of this method.
        if (checkLogin) {
            val service = HelloRouter.getService(IAccountService::class.java)
            // When the user is not logged in, the jump is deferred. The observer runs function
            // only on login success, and each callback unregisters it, so it fires at most once.
            // If the account service is missing, nothing runs at all.
            if (service == null || !service.isLogin) {
                service?.run {
                    registerObserver(object : IAccountService.Observer {
                        override fun onLoginCancel() {
                            unregisterObserver(this)
                        }

                        override fun onLoginFailure() {
                            unregisterObserver(this)
                        }

                        override fun onLoginSuccess() {
                            unregisterObserver(this)
                            function.invoke()
                        }

                        override fun onLogout() {
                            unregisterObserver(this)
                        }

                    })
                    startLogin(context)
                }
                // Returns here so the jump cannot run before login finishes.
                return
            }
        }
        function.invoke()
    }

    /**
     * 解析uri的Query参数，将所有参数解码后封装进hashmap。
     */
    private fun parseQueryParams(uri: Uri): HashMap<String, String> {
        val params: HashMap<String, String> = HashMap()
        // Each name is read with getQueryParameter, which gives the first decoded value, so a
        // repeated key keeps only its first value.
        val paramNames: MutableSet<String> = uri.getQueryParameterNames()
        for (name in paramNames) {
            val `val` = uri.getQueryParameter(name)
            params[name] = `val`
        }
        return params
    }
}
