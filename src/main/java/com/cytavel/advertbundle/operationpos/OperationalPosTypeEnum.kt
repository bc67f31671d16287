package com.cytavel.advertbundle.operationpos

/** Kinds of operation position; [index] is the type the gateway is asked for. */
enum class OperationalPosTypeEnum(val index: Int) {
    MAIN_LBS(1),
    MAIN_LBS_HITCH_DRIVER(2),
    MAIN_LBS_HITCH_PASSENGER(3)
}
