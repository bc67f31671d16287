package com.cytavel.adapter.compose.diff

/**
 * An item that DiffUtil recognises by its key (BaseDiffCallBack), whatever else changed.
 */
interface IDifference {
    fun diffKey(): String?
}
