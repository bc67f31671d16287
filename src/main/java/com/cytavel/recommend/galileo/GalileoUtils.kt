/*
 * Wraps the default string for a key in a new MutableLiveData. A key with no entry in
 * GalileoGreyKey.defaults yields a LiveData holding null.
 */
package com.cytavel.recommend.galileo

import androidx.lifecycle.MutableLiveData

object GalileoUtils {
    fun loadGreyValue(greyKey : String ) : MutableLiveData<String> {
        return try {
            MutableLiveData<String>(GalileoGreyKey.defaults[greyKey])
        } catch (e: Exception) {
            MutableLiveData<String>(null)
        }
    }

}
