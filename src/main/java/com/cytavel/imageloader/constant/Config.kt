package com.cytavel.imageloader.constant

object Config {

    /**
     * How an image is fitted into its target; see ImageRequestStrategy.toRequestOptions.
     */
    enum class SCALE {
        FIT_CENTER,
        CENTER_CROP,
        CIRCLE_CORP,
        SQUARE_CROP
    }
}
