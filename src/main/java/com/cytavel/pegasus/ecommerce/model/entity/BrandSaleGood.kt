/*
 * Holds three nullable strings, all null by default; data-class equality compares all three.
 */
package com.cytavel.pegasus.ecommerce.model.entity

import com.cytavel.pegasus.ecommerce.api.net.base.ECommerceBaseBean

data class BrandSaleGood(
  var discount: String? = null,
  var brandLogoUrl: String? = null,
  var brand: String? = null
) : ECommerceBaseBean()
