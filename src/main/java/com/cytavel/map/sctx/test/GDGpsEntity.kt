/*
 * Holds one latitude and longitude point, defaulting to 0.0 and 0.0.
 */
package com.cytavel.map.sctx.test

class GDGpsEntity {
    var latitude : Double = 0.0
    var longitude : Double = 0.0
}
