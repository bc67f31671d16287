/*
 * Holds the serializable survey parameters, each an empty string until a caller sets it.
 */
package com.rentatix.sinan.nps.entity

import java.io.Serializable

/**
 * 问卷参数，包含广告位id、问卷id、问卷标签id和城市编码
 */
class InputParams : Serializable{
    var adGuid: String = ""
    //问卷id
    var surveyGuid: String = ""
    //问卷标签id
    var tagId: String = ""
    //城市编码
    var cityCode: String = ""
}
