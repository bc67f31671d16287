package com.cytavel.moped.platform.ubt

import com.cytavel.hiubt.event.BasePointUbtEvent

/** Moped's native-to-Flutter page jumps. Event id and category are this program's own. */
object MopedFlutterRouteUbt {
    /** A new event each time, so the business info of one jump never carries into the next. */
    val MOPED_FLUTTER_ROUTER_UBT: BasePointUbtEvent
        get() = BasePointUbtEvent("moped_flutter_router", "moped")
}
