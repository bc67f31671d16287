/*
 * Page-view event taking the page first, with category defaulting to "hotel".
 */
package com.cytavel.pegasus.ecommerce.ubt

import com.cytavel.hiubt.event.PageViewEvent

class ECommercePageEnterEvent(page: String?, category: String? = "hotel") : PageViewEvent(category, page)
