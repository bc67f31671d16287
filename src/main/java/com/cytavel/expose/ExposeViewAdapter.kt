package com.cytavel.expose

/**
 * An expose layout (id R.id.expose_layout) that reports once per showing that it was seen.
 */
interface ExposeViewAdapter {

    /** Told by a scrolling container whether the layout is in its visible area. */
    fun onVisibleChange(visible: Boolean)

    fun setExposeListener(listener: OnExposeListener)

    fun setExposeListener(listener: (Float) -> Unit)
}
