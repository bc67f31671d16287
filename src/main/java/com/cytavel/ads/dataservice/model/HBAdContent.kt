package com.cytavel.ads.dataservice.model

/** The ad server's answer: one [HBAdSourcesBean] for each requested ad unit. */
class HBAdContent(var adm: List<HBAdSourcesBean>? = null)
