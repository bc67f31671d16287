package com.cytavel.magiccube.v2

/**
 * The end of a card load, on the main thread.
 */
interface OnLoadStateListener {
    fun onLoadSuccess() {}

    /**
     * @param code one of DSLParser.ErrorCode
     */
    fun onLoadFailed(code: Int, msg: String?) {}
}
