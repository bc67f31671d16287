/*
 * Lets a custom event send itself through the HiUBT singleton.
 */
package com.cytavel.pegasus.ecommerce.ubt

import com.cytavel.hiubt.HiUBT

fun ECommerceCustomEvent.bury() {
    HiUBT.getInstance().track(this)
}
