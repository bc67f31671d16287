package com.cytavel.platform.scan.internal.manual.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Tells the server a user opened the scanner: who, and one id for this scan session. */
@ActionValue("platform.scan.event")
class ScanEventRequest(var serialNumber: String, var scanEventId: String) : BaseApiModel()
