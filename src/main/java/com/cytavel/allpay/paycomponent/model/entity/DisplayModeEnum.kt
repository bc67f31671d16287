package com.cytavel.allpay.paycomponent.model.entity

/** How much the cashier shows: everything, or only the amount and channels. */
enum class DisplayModeEnum {
    NORMAL,
    BRIEF
}
