package com.cytavel.library.lego.core

/**
 * The list adapter of a lego page.
 */
interface LayoutAdapter {
    /** Position inside its card's adapter of the list position, or -1. */
    fun findOffsetPosition(absolutePosition: Int): Int
}
