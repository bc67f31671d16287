package com.cytavel.expose

interface OnExposeListener {
    /** exposeValue: the share of the view's area that was on screen, 0..1. */
    fun onExpose(exposeValue: Float)
}
