/*
 * Holds shared registries and turns activity results back into Intents for the FlutterBoost
 * containers in this package. convertResult picks the ResultConverter registered for a request
 * code, or falls back to DefaultResultConverter, which flattens the result Intent's extras into a
 * map. buildResultIntent then copies that map into a fresh Intent as typed extras. The converters
 * map and interceptors list live for the whole process in this object, with no locking shown.
 * setup must be given the Application so FlutterBoost starts with HBFlutterBoostDelegate.
 */
package com.cytavel.flutter.platform.android.flutterboost

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.cytavel.publicbundle.logger.Logger
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostUtils
import java.io.Serializable

object FlutterBoostWrapper {
    /**
     * Keyed by request code, so putting a second converter for the same code replaces the first.
     */
    private val converters = mutableMapOf<Int, ResultConverter>()
    val interceptors = mutableListOf<UrlHandler>()

    class DefaultResultConverter : ResultConverter {
        override fun toParamMap(intent: Intent?): Map<String, Any>? {
            // A null intent yields null, and because the cast is a safe cast, a converted result
            // that is not a Map also becomes null.
            return if (intent == null) null else FlutterBoostUtils.bundleToMap(
                intent.extras
            ) as? Map<String, Any>
        }
    }

    // Uses the converter registered for the request code, or the default one if none is registered
    fun convertResult(requestCode: Int, resultCode: Int, intent: Intent?): Map<String, Any>? {
        return (getResultConverter(requestCode) ?: DefaultResultConverter())
            .toParamMap(intent)
    }

    fun buildResultIntent(requestCode: Int, resultCode: Int, intent: Intent?): Intent {
        // A null result becomes an empty map, so an Intent is always returned, just with no
        // extras.
        val resultMap = convertResult(requestCode, resultCode, intent) ?: hashMapOf()
        val data = Intent()
        for (item in resultMap) {
            val k = item.key
            // The first matching branch wins, so String is taken before CharSequence and
            // Serializable. A serializable list such as ArrayList goes through the Serializable
            // branch and never reaches the List branch. A list that does reach it becomes a
            // HashSet, losing order and duplicates: [1, 1, 2] becomes {1, 2}. A value of any other
            // type is only logged, and its key is left out.
            when (val v = item.value) {
                is Int -> data.putExtra(k, v)
                is String -> data.putExtra(k, v)
                is Long -> data.putExtra(k, v)
                is Float -> data.putExtra(k, v)
                is Byte -> data.putExtra(k, v)
                is Char -> data.putExtra(k, v)
                is Short -> data.putExtra(k, v)
                is Double -> data.putExtra(k, v)
                is Boolean -> data.putExtra(k, v)
                is Bundle -> data.putExtra(k, v)
                is IntArray -> data.putExtra(k, v)
                is ByteArray -> data.putExtra(k, v)
                is CharArray -> data.putExtra(k, v)
                is LongArray -> data.putExtra(k, v)
                is FloatArray -> data.putExtra(k, v)
                is ShortArray -> data.putExtra(k, v)
                is DoubleArray -> data.putExtra(k, v)
                is BooleanArray -> data.putExtra(k, v)
                is CharSequence -> data.putExtra(k, v)
                is Serializable -> data.putExtra(k, v)
                is Parcelable -> data.putExtra(k, v)
                // Non-serializable collections are copied into serializable ones
                is List<*> -> data.putExtra(k, HashSet(v))
                is Map<*, *> -> data.putExtra(k, HashMap(v))
                else -> Logger.e("platform", "$k" + "类型解析错误")
            }
        }
        return data
    }

    fun addInterceptor(interceptor: UrlHandler) {
        interceptors.add(interceptor)
    }

    /**
     * Returns null when no converter is registered for the code.
     */
    fun getResultConverter(requestCode: Int) = converters[requestCode]

    fun putResultConverter(requestCode: Int, converter: ResultConverter) {
        converters[requestCode] = converter
    }

    /**
     * Returns the converter that was removed, or null if none was registered.
     */
    fun removeResultConverter(requestCode: Int): ResultConverter? {
        return converters.remove(requestCode)
    }

    fun setup(app: Application) {
        FlutterBoost.instance().setup(
            app,
            HBFlutterBoostDelegate(app),
            FlutterBoost.Callback { }
        )
    }
}
