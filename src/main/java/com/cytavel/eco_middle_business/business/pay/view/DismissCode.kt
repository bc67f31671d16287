/*
 * Tells the dismiss listener whether the dialog closed through confirm or in some other way.
 */
package com.cytavel.eco_middle_business.business.pay.view

enum class DismissCode {
    DISMISS_BY_CONFIRM,
    DISMISS_BY_MANUAL
}
