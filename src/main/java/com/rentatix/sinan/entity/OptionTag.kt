/*
 * One selectable tag of a survey option and whether it is checked.
 */
package com.rentatix.sinan.entity

class OptionTag {
    var tagGuid: String = ""
    var tagName: String = ""
    var isChecked: Boolean = false
}
