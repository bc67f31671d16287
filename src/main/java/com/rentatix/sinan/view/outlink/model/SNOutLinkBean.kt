/*
 * Out-link template bean: a title and a link URL, both empty by default.
 */
package com.rentatix.sinan.view.outlink.model

class SNOutLinkBean(val title: String = "", val linkUrl: String = "")
