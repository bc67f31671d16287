package com.cytavel.vehicle.ubt

import java.io.Serializable

/** The category (business) and page a touch container reports its exposes and clicks under. */
class UBTParam(var bizType: String = "", var pageId: String = "") : Serializable
