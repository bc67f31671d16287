/*
 * Holds an untyped map object, which getMap returns only when cls is exactly its runtime class.
 */
package com.cytavel.fmap.protocol.map

class HBMap(map: Any) {

    private val sourceMap: Any = map

    fun<T> getMap( cls : Class<T>) : T?{
        if( sourceMap.javaClass == cls ){
            return sourceMap as T
        }
        return null
    }

}
