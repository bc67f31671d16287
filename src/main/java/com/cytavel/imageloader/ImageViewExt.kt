/*
 * Extension functions that hand an ImageView and a request to ImageLoaderManager; the URL forms
 * first build a request from the given or default strategy, and the rest are aliases.
 */
package com.cytavel.imageloader

import android.widget.ImageView

fun ImageView.loadImage(request: ImageRequestStrategy) = ImageLoaderManager.loadImage(request, this)

fun ImageView.loadImage(imageUrl: String?, strategy: ImageStrategy = ImageStrategy.defaultStrategy()) =
    loadImage(ImageRequestStrategy.Builder2(imageUrl, strategy).build())

fun ImageView.loadImage(imageRes: Int) = ImageLoaderManager.loadImageById(imageRes, this)

fun ImageView.loadImageRequest(request: ImageRequestStrategy) = loadImage(request)

fun loadWithStrategy(view: ImageView, url: String?, strategy: ImageStrategy) = view.loadImage(url, strategy)

fun ImageView.loadNormalImage(url: String?) = loadImage(url)
