/*
 * Names shared by RideRouterHelper and RideRouterIntercept: the prefix of dispatched paths, the
 * query parameter names and the internal request field key.
 */
package com.cytavel.moped.platform.route

object RideRouterProtocol {
    const val OHO_PATH = "/hb/oho"
    const val INTERNAL_FIXED_KEY = "_is_internal_url_fixed_"
    const val GREY_PARAM = "_isGrey"
    const val CHANNEL_PARAM = "_channel"
    const val SECOND_CHANNEL_PARAM = "_secondChannel"
    const val REDIRECT_PATH_PARAM = "isOhoNeedRedirectPath"
    const val FLUTTER_PARAM = "isFlutter"

}
