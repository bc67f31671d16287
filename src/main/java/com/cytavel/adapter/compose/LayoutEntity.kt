package com.cytavel.adapter.compose

/**
 * How the host lays out a module's adapter.
 */
data class LayoutEntity(val type: LayoutType = LayoutType.SIMPLE)

enum class LayoutType {
    /** One full-width item. */
    SIMPLE
}
