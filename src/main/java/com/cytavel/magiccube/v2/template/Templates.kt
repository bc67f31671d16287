/*
 * Node-kind templates over the base Template. Each override calls super.collectParams() first, so
 * the m-if, m-for, style and click-url texts come before the kind's own, and then adds the texts
 * its node kind shows. The base class builds this list once, on the first update(). addParam keeps
 * only texts holding a "${...}", so a literal color or size never takes part in the change check.
 */
package com.cytavel.magiccube.v2.template

import com.cytavel.magiccube.model.contractmodel.ImageViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.model.contractmodel.LottieViewModel
import com.cytavel.magiccube.model.contractmodel.ProgressViewModel
import com.cytavel.magiccube.model.contractmodel.SpanViewModel

class ContainerTemplate(layout: LayoutViewModel) : Template(layout)

class CountDownTemplate(private val layout: LayoutViewModel) : Template(layout) {
    override fun collectParams() {
        super.collectParams()
        addParam(layout.countingType)
        addParam(layout.deadline)
        addParam(layout.clockOffset)
        addParam(layout.interval)
        addParam(layout.stop)
    }
}

class SpanTemplate(private val span: SpanViewModel) : Template(span) {
    override fun collectParams() {
        super.collectParams()
        // Each text piece adds up to four entries. Only the pieces present at the first update()
        // are tracked, since the list is not rebuilt.
        span.text.forEach {
            addParam(it.color)
            addParam(it.content)
            addParam(it.fontSize)
            addParam(it.fontWeight)
        }
    }
}

class ImageTemplate(private val image: ImageViewModel) : Template(image) {
    override fun collectParams() {
        super.collectParams()
        addParam(image.src)
        addParam(image.fit)
    }
}

class LottieTemplate(private val lottie: LottieViewModel) : Template(lottie) {
    override fun collectParams() {
        super.collectParams()
        addParam(lottie.src)
        addParam(lottie.fit)
    }
}

class ProgressTemplate(private val progress: ProgressViewModel) : Template(progress) {
    override fun collectParams() {
        super.collectParams()
        addParam(progress.progress)
        addParam(progress.max)
        addParam(progress.progressColor)
        addParam(progress.trackColor)
    }
}
