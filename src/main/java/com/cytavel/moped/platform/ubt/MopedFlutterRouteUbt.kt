package com.cytavel.moped.platform.ubt

import com.cytavel.hiubt.event.BasePointUbtEvent

/** The tracking event of Moped's native-to-Flutter page jumps. */
object MopedFlutterRouteUbt {
    /** A new event each time, so the business info of one jump never carries into the next. */
    val MOPED_FLUTTER_ROUTER_UBT: BasePointUbtEvent
        get() = BasePointUbtEvent("moped_flutter_router", "moped")
}
