package com.cytavel.ui.model.entity

/**
 * The app's extra typefaces, each with the asset file it is read from.
 */
enum class TypefacesType(val assetPath: String) {
    DIN_ALTERNATE("fonts/DIN_Alternate_Bold.ttf")
}
