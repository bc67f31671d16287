/*
 * Holds the fields of image, lottie, span and progress nodes, which DSLParser fills from the
 * node's json.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.property.StringProperty

class ImageViewModel : BaseViewModel() {
    @StringProperty var src: String? = null
    /** fill / cover / contain */
    @StringProperty var fit: String? = null
}

class LottieViewModel : BaseViewModel() {
    @StringProperty var src: String? = null
    @StringProperty var fit: String? = null
}

class SpanViewModel : BaseViewModel() {
    /**
     * Only DSLParser fills this, one run per object in "text". It has no annotation, so fillModel
     * never touches it.
     */
    var text: ArrayList<RichTextModel> = arrayListOf()
}

class ProgressViewModel : BaseViewModel() {
    @StringProperty var progress: String? = null
    @StringProperty var max: String? = null
    @StringProperty var progressColor: String? = null
    @StringProperty var trackColor: String? = null
}
