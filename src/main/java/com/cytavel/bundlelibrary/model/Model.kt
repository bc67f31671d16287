package com.cytavel.bundlelibrary.model

/** A loose map of named values handed between bundles (an order's business parameters, ...). */
open class Model : HashMap<String?, Any?>()
