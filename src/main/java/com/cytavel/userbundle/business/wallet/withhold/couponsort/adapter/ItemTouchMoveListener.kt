package com.cytavel.userbundle.business.wallet.withhold.couponsort.adapter

/** Told when a row is dragged from one position to another. */
interface ItemTouchMoveListener {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
}
