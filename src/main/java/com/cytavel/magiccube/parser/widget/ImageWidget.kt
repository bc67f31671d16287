/*
 * Shows an image from the src expression of an ImageViewModel in a BorderImageView created by the
 * view engine. Rendering evaluates src against the template and hides the view, keeping its space,
 * when the result is null or blank. Otherwise it makes the view visible, applies layout to the
 * yoga node, loads the image with Glide and maps the fit value to a scale type.
 */
package com.cytavel.magiccube.parser.widget

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.ImageViewModel
import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.utils.YogaUtils
import com.cytavel.magiccube.v2.template.Template
import com.cytavel.magiccube.widget.BorderImageView

/**
 * 本地组件 - 图片组件
 */
class ImageWidget(context: Context) : BaseWidget<BorderImageView>(context) {

    override fun initView(): BorderImageView {
        return viewEngine.createImageView(context) as BorderImageView
    }

    override fun render(baseViewModel: BaseViewModel, template: Template) {
        super.render(baseViewModel, template)
        // Other model types stop after the base render, leaving visibility and the image
        // untouched.
        if (baseViewModel !is ImageViewModel) return
        val src = template.evaluate(baseViewModel.src).valueString
        if (src.isNullOrBlank()) {
            view.visibility = View.INVISIBLE
            return
        }
        view.visibility = View.VISIBLE
        YogaUtils.applyLayout(nodeAdapter?.yogaNode, src, baseViewModel.layout)
        if (src.isNotBlank()) {
            // With an Activity context, Glide loads only when DSLParser.isUsable returns false for
            // that activity; any other context loads directly.
            if (context is Activity) {
                if (!DSLParser.isUsable(context as Activity)) {
                    Glide.with(context as Activity).load(src).into(view)
                }
            } else {
                Glide.with(context).load(src).into(view)
            }
        }
        val fit = template.evaluate(baseViewModel.fit).valueString
        // Example: fit "cover" gives CENTER_CROP, and any other unmatched value, including null,
        // gives FIT_CENTER.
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
