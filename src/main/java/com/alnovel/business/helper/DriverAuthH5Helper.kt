package com.alnovel.business.helper

import com.cytavel.gateway.EnvironmentManger
import com.cytavel.gateway.enviroment.BizTypeEnum

/** The driver-auth H5 pages: paths on the hitch H5 host of the current environment. */
object DriverAuthH5Helper {

    @JvmStatic
    fun getH5Url(path: String): String =
        EnvironmentManger.getInstance().getH5Environment(BizTypeEnum.HITCH.bizType).getH5Url(path)

    @JvmStatic
    fun buildUrl(path: String): String = getH5Url(path)
}
