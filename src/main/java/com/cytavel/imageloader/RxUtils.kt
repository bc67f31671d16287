/*
 * Wraps the blocking ImageLoaderManager loads in cold Observables, so each subscription runs the
 * load again on the io scheduler.
 */
package com.cytavel.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/** Image loads as Observables, run on the io scheduler. */
object RxUtils {
    /**
     * A null result becomes an IllegalStateException, delivered as onError, because fromCallable
     * does not accept null values.
     */
    @JvmStatic
    fun loadDrawable(strategy: ImageRequestStrategy, context: Context): Observable<Drawable> =
        Observable.fromCallable { ImageLoaderManager.loadDrawable(strategy, context) ?: throw IllegalStateException("no image") }
            .subscribeOn(Schedulers.io())

    @JvmStatic
    fun loadGif(strategy: ImageRequestStrategy, context: Context): Observable<GifDrawable> =
        Observable.fromCallable { ImageLoaderManager.loadGif(strategy, context) ?: throw IllegalStateException("no gif") }
            .subscribeOn(Schedulers.io())
}
