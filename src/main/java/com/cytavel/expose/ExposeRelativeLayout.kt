/*
 * A FrameLayout subclass that notifies one listener with an exposure value when it goes off
 * screen. The expose_layout id makes it discoverable by findExposeView. Attach, focus gain, and a
 * true-to-false onVisibleChange reset the checker; detach, focus loss, and a false-to-true
 * onVisibleChange run a check first. After any onVisibleChange call, checks switch permanently
 * from isExposed to isVisibleExposed.
 */
package com.cytavel.expose

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cytavel.majia.R

class ExposeRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ExposeViewAdapter {

    init {
        // Set after super has applied attributes, so it overrides an XML id.
        id = R.id.expose_layout
    }

    /**
     * Created lazily on first use.
     */
    private val exposeChecker by lazy { ExposeChecker() }

    private var exposeListener: OnExposeListener? = null

    /**
     * Previous onVisibleChange value; initial false makes a first true call count as a change.
     */
    private var visible: Boolean = false

    private var visibilityTracked: Boolean = false


    /**
     * Picks the check by visibilityTracked and calls back only on success.
     */
    private fun checkExpose() {
        if (visibilityTracked) {
            if (exposeChecker.isVisibleExposed(this)) {
                exposeListener?.onExpose(exposeChecker.exposeValue())
            }
        } else {
            if (exposeChecker.isExposed(this)) {
                exposeListener?.onExpose(exposeChecker.exposeValue())
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        exposeChecker.reset()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Reported before reset so the check sees state gathered while attached.
        checkExpose()
        exposeChecker.reset()
    }

    override fun onVisibleChange(visible: Boolean) {
        visibilityTracked = true
        // Same-value calls only mark visibilityTracked.
        if (this.visible != visible) {
            if (this.visible) {
                exposeChecker.reset()
            } else {
                checkExpose()
            }
        }
        this.visible = visible
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            exposeChecker.reset()
        } else {
            checkExpose()
        }
    }


    override fun setExposeListener(listener: OnExposeListener) {
        this.exposeListener = listener
    }

    override fun setExposeListener(listener: (Float) -> Unit) {
        // Adapts the lambda, replacing the held listener.
        this.exposeListener = object : OnExposeListener {
            override fun onExpose(exposeValue: Float) {
                listener(exposeValue)
            }
        }
    }

}
