/*
 * Response of queryEvaluation for one stored evaluation: score, comment, description, ids and an
 * EvaluationTag list. Every field is nullable, and isAnonymous is an Int rather than a Boolean.
 */
package com.cytavel.vehicle.middle.evaluation.model

class QueryEvaluationResult {

    /**
     * 用户评语
     */
    var comment: String? = null

    /**
     * 评价描述
     */
    var commentDescription: String? = null

    /**
     * 评语Id
     */
    var commentId: String? = null

    /**
     * 车主Id
     */
    var driverId: String? = null

    /**
     * 获取当前用户是不是匿名评价
     */
    var isAnonymous: Int? = null

    /**
     * 乘客ID
     */
    var passengerId: String? = null

    /**
     * 用户评分
     */
    var score: Int? = null

    /**
     * 评论标签
     */
    var tags: List<EvaluationTag>? = null
}
