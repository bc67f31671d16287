/*
 * One queryEvaluationTags result entry: a score, its description and an EvaluationLabel list.
 */
package com.cytavel.vehicle.middle.evaluation.model

class QueryEvaluationTag {

    /**
     * 描述
     */
    var commentDescription: String? = null

    /**
     * 分数
     */
    var score: Int? = null

    /**
     * 评论标签
     */
    var tags: List<EvaluationLabel>? = null
}
