package com.cytavel.ui.util

import com.cytavel.majia.R

/** Defaults shared by the HMUI components. */
object HMUIConstant {

    /** Background drawable of the dialogs. */
    @JvmField
    val dialogBackground: Int = R.drawable.hmui_dialog_bg
}
