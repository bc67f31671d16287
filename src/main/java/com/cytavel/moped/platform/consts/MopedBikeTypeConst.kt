package com.cytavel.moped.platform.consts

/**
 * Groups bike type codes as strings, filled once when the object is first used: A holds "1" to "6"
 * and "15", B holds "11" and "12", and C holds "7" to "10".
 */
object MopedBikeTypeConst {
    val typeGroupA: MutableList<String> = ArrayList()
    val typeGroupB: MutableList<String> = ArrayList()
    val typeGroupC: MutableList<String> = ArrayList()

    init {
        (1..6).forEach {
            typeGroupA.add(it.toString())
        }
        typeGroupA.add("15")

        typeGroupB.add("11")
        typeGroupB.add("12")

        (7..10).forEach {
            typeGroupC.add(it.toString())
        }
    }
}
