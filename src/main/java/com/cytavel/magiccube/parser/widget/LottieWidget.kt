/*
 * Plays a Lottie animation from the src expression of a LottieViewModel in a
 * SafeLottieAnimationView set to repeat. Rendering hides the view, keeping its space, when the
 * evaluated src is null or blank. Otherwise it shows the view, applies layout, asks LottieHelper
 * to load the composition, and maps fit to a scale type with the same values as the image widget.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieDrawable
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LottieViewModel
import com.cytavel.magiccube.utils.LottieHelper
import com.cytavel.magiccube.utils.YogaUtils
import com.cytavel.magiccube.v2.template.Template
import com.cytavel.magiccube.widget.SafeLottieAnimationView

/**
 * 本地组件 - Lottie build-in
 */
class LottieWidget(context: Context) : BaseWidget<SafeLottieAnimationView>(context) {

    override fun initView(): SafeLottieAnimationView {
        return SafeLottieAnimationView(context).apply {
            // INFINITE makes each animation started in render loop rather than play once.
            repeatCount = LottieDrawable.INFINITE
        }
    }

    override fun render(baseViewModel: BaseViewModel, template: Template) {
        super.render(baseViewModel, template)
        if (baseViewModel !is LottieViewModel) {
            return
        }
        val src = template.evaluate(baseViewModel.src).valueString
        if (src.isNullOrBlank()) {
            view.visibility = View.INVISIBLE
            return
        }
        view.visibility = View.VISIBLE
        YogaUtils.applyLayout(nodeAdapter?.yogaNode, src, baseViewModel.layout)
        LottieHelper.loadComposition(context, src) { composition ->
            composition?.let {
                view.setComposition(it)
                view.playAnimation()
            }
        }
        val fit = template.evaluate(baseViewModel.fit).valueString
        // Example: "fill" stretches with FIT_XY, "contain" uses CENTER_INSIDE, and anything else
        // falls to FIT_CENTER.
        when(fit) {
            "fill" -> {
                view.scaleType = ImageView.ScaleType.FIT_XY
            }
            "cover" -> {
                view.scaleType = ImageView.ScaleType.CENTER_CROP
            }
            "contain" -> {
                view.scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
            else -> {
                view.scaleType = ImageView.ScaleType.FIT_CENTER
            }
        }
    }
}
