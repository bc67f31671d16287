package com.cytavel.library.lego.utils

import com.cytavel.library.lego.protocol.ActionEvent

/** The bundle key under which a card puts the data its event carries. */
const val ACTION_EVENT_DATA = "eventData"

/** The event asks the page to handle it natively (its action holds "legoCallNative"). */
fun ActionEvent?.isCallNative(): Boolean = this?.action?.contains("legoCallNative") == true

fun ActionEvent?.containsPath(path: String): Boolean = this?.action?.contains(path) == true

fun ActionEvent?.getEventData(): Any? = this?.bundle?.get(ACTION_EVENT_DATA)
