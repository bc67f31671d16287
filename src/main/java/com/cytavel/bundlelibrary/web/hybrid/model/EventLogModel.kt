package com.cytavel.bundlelibrary.web.hybrid.model

/** An H5 page's sendEventLog model: the event id and its attributes. */
class EventLogModel(var event: String? = null, var attribute: Map<String, String>? = null)
