package com.cytavel.ads.reporter

/** Business fields added to a click report. */
class ExtendParams(var busInfo: Map<String, String>? = null)
