/*
 * Response with two nullable flags that the common-address presenter combines to choose local
 * addresses or the server list.
 */
package com.cytavel.middle.poi_bundle.searchaddress.model.api

class PoiCommonGrayResult {

    // 是否请求历史地址服务
    var showSynchronize: Boolean? = null

    // 是否已经上传历史地址
    var isUploadAddress: Boolean? = null

    fun setIsUploadAddress(isUploadAddress: Boolean?) {
        this.isUploadAddress = isUploadAddress
    }
}
