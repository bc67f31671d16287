/*
 * Use-guide template bean: title, text and link, each empty by default.
 */
package com.rentatix.sinan.view.useguide.model

class SNUseGuideBean(val title: String = "", val content: String = "", val linkUrl: String = "")
