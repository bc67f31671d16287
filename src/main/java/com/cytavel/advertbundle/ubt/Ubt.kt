package com.cytavel.advertbundle.ubt

/** The page an operation event belongs to. */
class UbtPage(val pageId: String, val categoryId: String, val pageName: String = "")

/** The module on the page an operation event is about. */
class UbtModel(val modelId: String, val modelDesc: String = "")
