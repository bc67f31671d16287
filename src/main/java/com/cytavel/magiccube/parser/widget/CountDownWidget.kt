/*
 * Forwards countdown callbacks to the countdown listener in the current template's config, while
 * otherwise acting as a container. Each callback logs, then wraps the template with a code, and
 * does nothing when the template, config or listener is null.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import com.cytavel.magiccube.v2.click.ICountDownResultAdapter
import com.cytavel.magiccube.v2.click.IOnCardCountDownListener
import com.cytavel.magiccube.v2.ext.log

/**
 * 本地组件 - 倒计时，该组件会处理倒计时回调
 */
class CountDownWidget(context: Context) : ContainerWidget(context), IOnCardCountDownListener {

    override fun onExpire() {
        log("倒计时过期")
        template?.apply {
            // Expiry is reported with code 3001, which keeps it apart from the code 0 sent by
            // onFinish.
            val countDownResult = ICountDownResultAdapter.CountDownResultAdapterImpl(this, 3001)
            config?.countDownListener?.onCountDownResult(countDownResult)
        }
    }

    override fun onFinish() {
        log("倒计时结束")
        template?.apply {
            val countDownResult = ICountDownResultAdapter.CountDownResultAdapterImpl(this, 0)
            config?.countDownListener?.onCountDownResult(countDownResult)
        }
    }

}
