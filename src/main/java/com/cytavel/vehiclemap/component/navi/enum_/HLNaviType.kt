package com.cytavel.vehiclemap.component.navi.enum_

/** The outside navigation apps a trip can be handed to by type. */
enum class HLNaviType {
    GD_NAVI,
    BAIDU_NAVI,
    QQ_NAVI
}
