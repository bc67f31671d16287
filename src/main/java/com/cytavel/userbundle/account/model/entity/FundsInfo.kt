package com.cytavel.userbundle.account.model.entity

import java.io.Serializable

/** The account's funds record; the bike-occupy warning (type 1 warn, 2 frozen, 3 frozen for good) rides on it. */
data class FundsInfo(var bikeOccupyWarnType: Int = 0, var bikeOccupyWarn: String = "") : Serializable
