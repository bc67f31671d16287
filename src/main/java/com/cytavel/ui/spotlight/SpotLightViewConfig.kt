package com.cytavel.ui.spotlight

/** What a spotlight shows ([size]: the explanation's picture or Lottie URL) and how it is sized. */
interface SpotLightViewConfig {
    enum class ResourceStyle { ImageResource, LottieResource }

    fun resourceStyle(): ResourceStyle

    fun size(): String?

    /** Explanation width / height. */
    fun widthHeightRatio(): Float = 1.675f

    /** Explanation width / screen width. */
    fun widthRatioBaseScreen(): Float = 0.89f

    /** Circle diameter / target diagonal. */
    fun radiusScale(): Float = 1.0f

    /** Circle offset in px. */
    fun offset(): IntArray? = null
}
