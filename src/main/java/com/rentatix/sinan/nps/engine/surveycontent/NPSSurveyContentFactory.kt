/*
 * Builds the survey object for a given context, parameter set and submit callback, always as an
 * NPSSurvey.
 */
package com.rentatix.sinan.nps.engine.surveycontent

import android.content.Context

import com.rentatix.sinan.nps.engine.SurveySubmitCallback
import com.rentatix.sinan.nps.entity.InputParams

/**
 * 问卷工厂类
 */
object NPSSurveyContentFactory {

    fun createSurvey(
        context: Context,
        inputParams: InputParams,
        callback: SurveySubmitCallback
    ): INPSSurvey {
        return NPSSurvey(context, inputParams, callback)
    }
}
