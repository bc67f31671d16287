package com.cytavel.platform.service.bottomtab

/** Lets a business put a badge on a bottom tab of the home page. */
interface IBottomTabService {
    fun updateBottomDot(key: String, counter: Int, style: BottomDotStyle)
}
