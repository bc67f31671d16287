package com.cytavel.ads.dataservice.model

/** A DSL style's free-form ext block, kept as the server sends it. */
class Model : HashMap<String, Any?>()
