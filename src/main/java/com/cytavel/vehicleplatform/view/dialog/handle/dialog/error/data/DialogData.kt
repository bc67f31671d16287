package com.cytavel.vehicleplatform.view.dialog.handle.dialog.error.data

/** A styled text: color "#rrggbb"/"#aarrggbb" (or intColor, a colour resource), size in sp, weight "bold" or "normal". */
class DialogText {
    var text: String? = null
    var color: String? = null
    var intColor: Int? = null
    var size: Float? = null
    var weight: String? = null
}

/** A button: its text style, and its background as gradient colours, border and corner (dp). */
class ButtonListData {
    var title: String? = null
    var color: String? = null
    var size: Float? = null
    var weight: String? = null
    var isClickAutoClose: Boolean = false
    var gradientColors: Array<String>? = null
    var cornerRadius: Float? = null
    var borderWidth: Float? = null
    var borderColor: String? = null
}

/** The dim behind the dialog: alpha 0..1. */
class Mask {
    var alpha: Double? = null
    var color: String? = null
}

/** The dialog box background: fill colour, border and corner (dp). */
class Box {
    var color: String? = null
    var borderWidth: Float? = null
    var borderColor: String? = null
    var cornerRadius: Float? = null
}
