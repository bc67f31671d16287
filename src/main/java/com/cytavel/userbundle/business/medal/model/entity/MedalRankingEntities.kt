package com.cytavel.userbundle.business.medal.model.entity

/** The member's place in the city's medal ranking (a number as text). */
data class MedalRankingInfo(var rank: String = "0", var medalNum: Int = 0)

/** One ranking row. */
data class MedalRankingListItem(var rank: String = "0", var userNickName: String? = null, var medalNum: Int = 0, var userNewId: String = "")

/** A page of the ranking; lastPage: no more after it. */
data class MedalRankingPage(var list: ArrayList<MedalRankingListItem> = arrayListOf(), var lastPage: Boolean = true)
