/*
 * Provides a debug info window, registered through AutoService under the id "hb_ride_debug".
 * getInfoWindowView inflates a layout and loads a first image into its ImageView with Glide. Taps
 * on the image or the text go back through the action callback as a map with a "clickName" entry.
 * The same call stores the context and ImageView in fields and posts a delayed message to a
 * main-looper handler, which later reloads the ImageView from those fields, so getInfoWindowView
 * must run before the message arrives. getMarkView supplies no marker view and answers the
 * listener with null.
 */
package com.cytavel.fmap.extend.views.test

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.auto.service.AutoService
import com.cytavel.fmap.protocol.HBFMapActionListener
import com.cytavel.fmap.protocol.HBFMapViewListener
import com.cytavel.fmap.protocol.HBIInfoWindowView
import com.cytavel.majia.R

@AutoService(HBIInfoWindowView::class)
class HBRideTestView : HBIInfoWindowView {

    /**
     * Set by getInfoWindowView and read later by the handler; it stays null until that call, and
     * so does imgView.
     */
    var context: Context? = null

    var imgView: ImageView? = null

    private val initialImageUrl =
        "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fwww.2008php.com%2F09_Website_appreciate%2F10-07-11%2F1278861720_g.jpg&refer=http%3A%2F%2Fwww.2008php.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1654587529&t=5553e6a1fefe45c215af28670095be83"

    private val delayedImageUrl =
        "https://alifei03.cfp.cn/creative/vcg/veer/1600water/veer-157921032.jpg"

    // Swaps the image to delayedImageUrl once the delayed message arrives
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val ctx = context
            // Skips the reload when the window's Activity is already finishing or destroyed; a
            // context that is not an Activity always goes on to the load.
            if (ctx is Activity && (ctx.isDestroyed || ctx.isFinishing)) return
            Glide.with(context!!).load(delayedImageUrl).into(imgView!!)
        }
    }

    override fun getResId(): String {
        return "hb_ride_debug"
    }

    override fun getInfoWindowView(
        context: Context,
        paramsJson: Map<String, Any?>?,
        actionCallback: HBFMapActionListener
    ): View? {
        this.context = context
        val view = View.inflate(context, R.layout.hb_ride_debug_view, null)
        imgView = view.findViewById(R.id.iv)
        imgView?.let {
            Glide.with(context).load(initialImageUrl).into(it)
        }
        imgView?.setOnClickListener {
            // The "clickName" value tells the callback which view was tapped: "ImageView" here and
            // "TextView" for the text below, both through the same callback.
            val map = mutableMapOf<String, Any?>()
            map["clickName"] = "ImageView"
            actionCallback.onActionCallback(map)
        }
        view.findViewById<TextView>(R.id.tv).setOnClickListener {
            val map = mutableMapOf<String, Any?>()
            map["clickName"] = "TextView"
            actionCallback.onActionCallback(map)
        }
        // About five seconds after inflation, the image switches from initialImageUrl to delayedImageUrl on the main
        // thread.
        handler.sendEmptyMessageDelayed(0, 5000)
        return view
    }

    override fun getMarkView(
        context: Context,
        paramsJson: Map<String, Any?>?,
        listener: HBFMapViewListener,
        actionCallback: HBFMapActionListener
    ) {
        listener.getViewCallback(null)
    }

}
