package com.cytavel.map.navigator

/** Debug switch: simulated driving along the route instead of GPS guidance. */
object TestValue {
    @Volatile
    private var emulatorNavi = false

    @JvmStatic
    fun isEmulatorNavi() = emulatorNavi

    @JvmStatic
    fun setEmulatorNavi(value: Boolean) {
        emulatorNavi = value
    }
}
