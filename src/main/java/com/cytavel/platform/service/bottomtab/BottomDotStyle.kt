package com.cytavel.platform.service.bottomtab

/** How a bottom tab shows its badge: a plain dot, or the unread count. */
enum class BottomDotStyle {
    DOT,
    NUMBER
}
