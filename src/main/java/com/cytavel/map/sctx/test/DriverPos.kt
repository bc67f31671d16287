/*
 * Holds a driver's name and position strings, both empty by default.
 */
package com.cytavel.map.sctx.test

class DriverPos {

    var positions: ArrayList<String> = arrayListOf()

    var driverName: String = ""

}
