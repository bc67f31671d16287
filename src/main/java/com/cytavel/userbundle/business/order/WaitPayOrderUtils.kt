package com.cytavel.userbundle.business.order

/** The signed-in user's wait-for-payment orders; nothing in this program keeps any, so there is nothing to clear. */
object WaitPayOrderUtils {

    @JvmStatic
    fun clear() = Unit
}
