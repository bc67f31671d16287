/*
 * Creates view engines: createEngine ignores its engine argument and always initialises YogaEngine
 * with the context before returning a YogaFlexViewEngine.
 */
package com.cytavel.magiccube.parser.engine

import android.content.Context
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.publicbundle.logger.Logger

object ViewEngineManager {

    fun createEngine(context: Context, engine: Engine?): IViewEngine {
        YogaEngine.init(context)
        return YogaFlexViewEngine()
    }

    /**
     * Picks an engine from an A/B test result: one version id selects the Yoga engine after
     * initialising it, and any other result selects FlexBoxViewEngine.
     */
    private fun selectEngine(context: Context): IViewEngine {
        val abTestResult: AbTestResult = CytaVelAbTest.getInstance().queryAbTest(
            context,
            "202202091448153439",
            "202202091448163460"
        )
        return if (abTestResult.versionID == "202202091448164012") {
            Logger.d("engine", ">>>>>> use [伽利略 yoga] !! " + abTestResult.versionID)
            YogaEngine.init(context)
            YogaFlexViewEngine()
        } else {
            Logger.d("engine", ">>>>>> use [伽利略 flex] !! " + abTestResult.versionID)
            FlexBoxViewEngine()
        }
    }
}
