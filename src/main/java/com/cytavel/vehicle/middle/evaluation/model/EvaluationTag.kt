/*
 * Holds one tag's text inside a QueryEvaluationResult's tags list.
 */
package com.cytavel.vehicle.middle.evaluation.model

class EvaluationTag {

    /**
     * 标签内容
     */
    var tagText: String? = null
}
