package com.cytavel.ads.dataservice.model

/** The templates' name for a creative's segment (image, video). */
typealias TemplateBean = HBAdCreativeBean.ModeSegment
