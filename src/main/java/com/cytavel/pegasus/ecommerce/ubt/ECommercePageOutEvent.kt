/*
 * Page-leave event taking the page first, with category defaulting to "hotel".
 */
package com.cytavel.pegasus.ecommerce.ubt

import com.cytavel.hiubt.event.PageViewOutEvent

class ECommercePageOutEvent(page: String?, category: String? = "hotel") : PageViewOutEvent(category, page)
