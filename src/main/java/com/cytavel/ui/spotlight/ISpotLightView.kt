package com.cytavel.ui.spotlight

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A spotlight guide drawn over a target view: a lit circle, an arrow and an explanation picture. */
interface ISpotLightView {

    /** [code]: 0 the circle, 1 the explanation (content); 2 the background, 3 the close button (dismiss). */
    interface OnClickContentListener {
        fun onContentClick(view: ISpotLightView, code: Int)
        fun onDismissClick(view: ISpotLightView, code: Int)
    }

    fun setup(spotLightViewConfig: SpotLightViewConfig?)

    fun setOnClickContentListener(clickContentListener: OnClickContentListener)

    fun showAtTargetViewInContainerView(
        targetView: View?,
        containerView: ViewGroup?,
        successCallback: () -> Unit,
        failedCallback: (SpotLightError) -> Unit,
    )

    fun showAtRecyclerViewInContainerView(
        recyclerView: RecyclerView?,
        position: Int,
        containerView: ViewGroup?,
        successCallback: () -> Unit,
        failedCallback: (SpotLightError) -> Unit,
    )

    fun dismiss()
}

/** Why a spotlight was not shown. */
enum class SpotLightError {
    Invalid, TargetViewIsNotShown, LocationOutOfBoundary, ContentNotEnough, LottieLoadFailed
}
