package com.cytavel.magiccube.v2.configs

import com.cytavel.magiccube.v2.click.IOnCardCountDownResultListener
import com.cytavel.magiccube.v2.click.IOnCardHttpListener
import com.cytavel.magiccube.v2.click.IOnCubeCallNativeListener
import com.cytavel.magiccube.v2.click.IOnCubeClickListener
import com.cytavel.magiccube.v2.click.IOnCubeReportListener
import com.cytavel.magiccube.v2.reports.session.SessionResult
import com.cytavel.magiccube.widget.MagicCubeCustomerFactoryTemplate

/**
 * What the widgets of one rendered card share: the card's identity (templateId, or cardMap, its
 * style url), its load session and where clicks, requests and countdown ends go.
 */
class MagicConfig {
    var templateId: String? = null
    var cardMap: String? = null
    var sessionResult: SessionResult? = null
    var clickListener: IOnCubeClickListener? = null
    var reportListener: IOnCubeReportListener? = null
    var callNativeListener: IOnCubeCallNativeListener? = null
    var httpListener: IOnCardHttpListener? = null
    var countDownListener: IOnCardCountDownResultListener? = null
    var customerFactory: MagicCubeCustomerFactoryTemplate? = null
}
