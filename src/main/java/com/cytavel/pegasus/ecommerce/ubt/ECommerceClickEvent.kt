/*
 * Click event that takes the button name first and defaults its category to "hotel".
 */
package com.cytavel.pegasus.ecommerce.ubt

import com.cytavel.hiubt.event.ClickButtonEvent

class ECommerceClickEvent(buttonName: String?, pageID: String?, categoryID: String? = "hotel") : ClickButtonEvent(categoryID, pageID, buttonName) {
}
