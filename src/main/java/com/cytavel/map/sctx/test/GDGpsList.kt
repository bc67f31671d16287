/*
 * Holds an ordered list of GDGpsEntity points, empty by default.
 */
package com.cytavel.map.sctx.test

class GDGpsList {
    var points : ArrayList<GDGpsEntity> = arrayListOf()
}
