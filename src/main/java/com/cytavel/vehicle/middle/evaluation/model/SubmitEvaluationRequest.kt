package com.cytavel.vehicle.middle.evaluation.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * 评价接口
 */
@ActionValue("hitch.comment.addComment")
class SubmitEvaluationRequest(

    /**
     * 评分
     */
    var score: Int? = null,

    /**
     * 评论内容
     */
    var comment: String? = null,

    /**
     * 评论标签
     */
    var tag: String? = null,

    /**
     * 是否匿名
     */
    var isAnonymous: Int = 1,

    /**
     * 业务类型
     */
    var bizType: Int? = null,

    /**
     * 评价方
     */
    var commentType: Int? = null,

    /**
     * 乘客行程ID
     */
    var passengerJourneyId: String? = null,

    /**
     * 司机行程ID
     */
    var driverJourneyId: String? = null,

    /**
     * 乘客ID
     */
    var passengerId: String? = null,

    /**
     * 车主ID
     */
    var driverId: String? = null

) : BaseApiModel()
