package com.cytavel.ads.annotation

/** Marks the public view-model field of an ad view that BaseAdView fills through ViewModelFactory. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class BindViewModel
