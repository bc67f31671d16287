/*
 * Turns a possibly null image URL into a non-null URL string.
 */
package com.cytavel.pegasus.ecommerce.utils.strategy

/**
 * 转换
 */
interface IUrlTransformer {
    fun transformUrl(url: String?): String
}
