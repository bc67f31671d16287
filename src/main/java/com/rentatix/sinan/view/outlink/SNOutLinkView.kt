/*
 * A template view that shows a titled outside link with a close button. setOutLinkData stores the
 * link target and title. Taps go to an optional listener. When no listener is set, a root tap
 * opens the link through the template manager's link starter and hides the view, and a close tap
 * only hides it. show and hide only log, so visibility changes come from the click handlers or
 * from whoever holds the view returned by getView.
 */
package com.rentatix.sinan.view.outlink

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.majia.R
import com.rentatix.sinan.engine.SNTemplateManager
import com.rentatix.sinan.engine.TemplateView
import com.rentatix.sinan.view.outlink.model.SNOutLinkBean

class SNOutLinkView : RelativeLayout, TemplateView {

    /**
     * In Kotlin this field shadows View's context property inside the class, which is why the
     * click handler calls getContext() explicitly.
     */
    private var context: Context? = null
    private var outLinkListener: OnOutLinkListener? = null
    /**
     * Read at click time, so a tap before setOutLinkData passes an empty string.
     */
    private var linkUrl = ""

    constructor(context: Context) : this(context, null) {

    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * 绑定点击事件监听器
     */
    private fun bindClickListeners() {
        // The safe call skips binding if the layout lacks the button.
        findViewById<ImageView>(R.id.outlink_close_btn)?.run {
            setOnClickListener(object : View.OnClickListener {

                private val tapCheck = DoubleTapCheck()
                override fun onClick(v: View) {
                    if (!tapCheck.isValidClick()) return
                    if (null != outLinkListener) {
                        outLinkListener!!.onCloseClick()
                    } else {
                        // The view is hidden only without a listener; with one, hiding is left to
                        // the listener.
                        this@SNOutLinkView.visibility = View.GONE
                    }
                }

            })
        }
        findViewById<RelativeLayout>(R.id.outlinkRootView)?.run {
            setOnClickListener(object : View.OnClickListener {
                private val tapCheck = DoubleTapCheck()
                override fun onClick(v: View) {
                    if (!tapCheck.isValidClick()) return
                    if (null != outLinkListener) {
                        outLinkListener!!.onLinkClick(linkUrl)
                    } else {
                        val starter =
                            SNTemplateManager.instance.linkStarter
                        // The view hides itself after handing the URL to the starter.
                        starter.openUrl(this@SNOutLinkView.getContext(), linkUrl)
                        this@SNOutLinkView.visibility = View.GONE
                    }
                }

            })
        }
    }

    /**
     * 初始化默认布局
     */
    private fun init(context: Context) {
        this.context = context
        // The two-argument inflate attaches the layout to this view because the root is non-null.
        LayoutInflater.from(context).inflate(R.layout.sn_outlink_view, this)
        bindClickListeners()
        visibility = View.VISIBLE
    }

    override fun show() {
        Log.w("SNOutLinkView", "SNOutLinkView show behavior is do nothing")
    }

    override fun hide() {
        Log.w("SNOutLinkView", "SNOutLinkView hide behavior is do nothing")
    }

    override fun getView(): View {
        return this
    }
    /**
     * 设置view监听器
     *
     * @param onOutLinkListener 监听器
     */
    fun setOnOutLinkListener(onOutLinkListener: OnOutLinkListener) {
        this.outLinkListener = onOutLinkListener
    }
    /**
     * 设置外链视图数据
     *
     */
    fun setOutLinkData(snOutLinkBean: SNOutLinkBean) {
        // Only the stored URL and title change here; listeners bound at init keep using the field.
        linkUrl = snOutLinkBean.linkUrl
        val tv: TextView = findViewById(R.id.outlink_title_tv)
        tv.text = snOutLinkBean.title
    }
    interface OnOutLinkListener {
        /**
         * 外链按钮点击回调
         *
         * @param url 跳转链接
         */
        fun onLinkClick(url: String)

        /**
         * 关闭按钮回调
         */
        fun onCloseClick()
    }
}
