/*
 * Closed set of eight layout kinds; ordinals follow this order.
 */
package com.cytavel.library.lego.core

enum class LayoutType {
    SIMPLE,
    LINEAR,
    GRID,
    IMAGE_LINEAR,
    STICKY,
    HEADER_GRID,
    COLUMN,
    STAGGER
}
