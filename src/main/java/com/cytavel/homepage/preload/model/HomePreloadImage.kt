package com.cytavel.homepage.preload.model

/** One image to decode ahead, at the size the card shows it. */
class HomePreloadImage {
    var imageUrl: String? = null
    var imageWidth: Int = 0
    var imageHeight: Int = 0

    /** How the image is fitted into imageWidth x imageHeight. */
    var scaleType: ScaleType = ScaleType.FIT_CENTER
        private set

    /** Scales the image to cover the size and crops what lies outside. */
    fun centerOutside() {
        scaleType = ScaleType.CENTER_CROP
    }

    enum class ScaleType { FIT_CENTER, CENTER_CROP }
}
