/*
 * Serializable notification settings with a list of tip strings, an interval and a sound index,
 * each with a non-null default.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SecurityNotify(
        var securityTips: ArrayList<String> = arrayListOf(),//显示所有的提示
        var intervalTime: Int = 0,            //弹窗时间间隔
        var soundIndex: String = "-1"
) : Serializable
