package com.cytavel.ads.widget.splash

import com.cytavel.ads.template.HBAdImageTemplate

/** The splash's picture view: the image template, which shows the downloaded file of the creative's picture first. */
typealias HBSplashView = HBAdImageTemplate
