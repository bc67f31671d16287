package com.cytavel.vehicle.ui.publicreview.model.entity

/**
 * A public-review question of a trip as the server sends it: who asks (bizType, userType), the order, the
 * question (qid, desc, style) and its choices; selectIndex is the answer already given, -1 while unanswered.
 */
class ReviewInfoEntity(
    val bizType: String? = null,
    val orderGuid: String? = null,
    val userType: Int = 0,
    val qid: String? = null,
    val desc: String? = null,
    val style: Int = 0,
    val positionCode: String? = null,
    val source: String? = null,
    val hitchRate: String? = null,
    val packageId: String? = null,
    val journeyLineId: String? = null,
    val paxOrderIdList: List<String>? = null,
    val chooses: List<ChooseInfo>? = null,
    val selectIndex: Int = -1
)

/** One answer of a question: the index sent back when it is chosen, its icon and text. */
class ChooseInfo(val index: Int = 0, val icon: String? = null, val desc: String? = null)
