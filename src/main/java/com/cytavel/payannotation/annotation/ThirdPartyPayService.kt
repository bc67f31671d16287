package com.cytavel.payannotation.annotation

/** Names a third-party pay platform; [com.cytavel.thirdpartypay.HelloThirdPartyPay.getPlatform] finds it by [name]. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ThirdPartyPayService(val name: String)
