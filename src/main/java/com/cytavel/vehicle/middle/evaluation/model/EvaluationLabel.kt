/*
 * Holds one evaluation tag's text; QueryEvaluationTag lists these in its tags.
 */
package com.cytavel.vehicle.middle.evaluation.model

class EvaluationLabel {

    /**
     * 评价标签内容
     */
    var tagText: String? = null
}
