package com.cytavel.vehicle.ui.magicbanner.magiclistener

import com.cytavel.magiccube.v2.click.ICountDownResultAdapter
import com.cytavel.magiccube.v2.click.net.IResponseAdapter
import com.cytavel.magiccube.v2.click.report.IReportAdapter

/* A banner card's events, each with the position of the card shown at the time. */

fun interface OnBannerCubeCallNativeListener {
    fun onCallNative(params: Map<String, Any?>, position: Int)
}

/** true when the app handled the link. */
fun interface OnBannerCubeClickListener {
    fun onCubeClick(url: String, position: Int): Boolean
}

fun interface OnBannerCubeCountDownListener {
    fun onCountDown(result: ICountDownResultAdapter, position: Int)
}

interface OnBannerCubeHttpListener {
    fun onResponse(adapter: IResponseAdapter, position: Int)

    fun onDataUpdated(data: HashMap<String, Any?>, position: Int)
}

/** true when the app sent the report itself. */
fun interface OnBannerCubeReportListener {
    fun onCubeReport(adapter: IReportAdapter, position: Int): Boolean
}
