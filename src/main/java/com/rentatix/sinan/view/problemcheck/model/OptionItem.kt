/*
 * One pickable option of a problem check, with its checked state.
 */
package com.rentatix.sinan.view.problemcheck.model

class OptionItem {
    var optionGuid: String = ""
    var optionName: String = ""
    var hasCheck: Boolean = false
}
