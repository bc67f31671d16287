package com.cytavel.userbundle.business.wallet.homev2.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.userbundle.business.wallet.homev2.model.entity.RideCardDetail
import com.cytavel.userbundle.business.wallet.homev2.util.isCornerMarkShown
import com.cytavel.userbundle.business.wallet.homev2.util.isWalletPrivacyHidden
import com.cytavel.userbundle.business.wallet.homev2.util.setWalletPrivacyHidden

/** A wallet figure: its title over its value; with haveBanner, an eye that hides or shows every figure of the card. */
open class WalletMoneyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    protected val titleView = TextView(context)
    protected val valueView = TextView(context)
    private val eyeView = ImageView(context)
    private var eyesStatusListener: ((Boolean) -> Unit)? = null

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(LinearLayout(context).apply {
            addView(valueView)
            addView(eyeView)
        })
        valueView.textSize = 20f
        eyeView.setImageResource(android.R.drawable.ic_menu_view)
        eyeView.visibility = View.GONE
        // The choice is kept, so the next page shows the figures the same way.
        eyeView.setOnClickListener {
            val hidden = !context.isWalletPrivacyHidden()
            context.setWalletPrivacyHidden(hidden)
            eyesStatusListener?.invoke(hidden)
        }
    }

    fun setData(title: String, value: String?, haveBanner: Boolean) {
        titleView.text = title
        valueView.text = value.orEmpty()
        eyeView.visibility = if (haveBanner) View.VISIBLE else View.GONE
    }

    /** Called with the new state (true: hidden) each time the eye is tapped. */
    fun setEyesStatusListener(listener: (Boolean) -> Unit) {
        eyesStatusListener = listener
    }
}

/** The asset card's figure: its value in two parts (e.g. a prefix and the amount). */
class WalletAssetMoneyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WalletMoneyView(context, attrs) {
    fun setData(title: String?, leftContent: String?, rightContent: String?, haveBanner: Boolean) =
        setData(title.orEmpty(), leftContent.orEmpty() + rightContent.orEmpty(), haveBanner)
}

/** A wallet figure with an optional line under it (shown when asked and not empty). */
open class WalletStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val valueView = TextView(context)
    private val subtitleView = TextView(context)

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(valueView)
        addView(subtitleView)
    }

    fun setData(title: String, value: String?, subtitle: String?, showSubtitle: Boolean) {
        titleView.text = title
        valueView.text = value.orEmpty()
        subtitleView.text = subtitle
        subtitleView.visibility = if (showSubtitle && !subtitle.isNullOrEmpty()) View.VISIBLE else View.GONE
    }
}

/** The asset card's small figure: title and value. */
class WalletAssetSubjectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WalletStateView(context, attrs) {
    fun setData(title: String, value: String?) = setData(title, value, null, false)
}

/** A ride card offer: its title, its button and its corner mark until the mark was tapped once. */
class WalletRideView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val buttonView = TextView(context)
    private val badgeView = TextView(context)

    init {
        addView(titleView)
        addView(buttonView)
        addView(badgeView)
    }

    fun setData(detail: RideCardDetail) {
        titleView.text = detail.title
        buttonView.text = detail.buttonLabel
        badgeView.text = detail.cornerMarkContent
        val unseen = !detail.cornerMarkContent.isNullOrEmpty() && !isCornerMarkShown(context, detail.cornerMarkSpKey)
        badgeView.visibility = if (unseen) View.VISIBLE else View.GONE
    }

    fun hideBadgeView() {
        badgeView.visibility = View.GONE
    }
}
