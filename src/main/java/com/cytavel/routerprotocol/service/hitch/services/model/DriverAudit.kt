package com.cytavel.routerprotocol.service.hitch.services.model

/** The carpool driver's audit: code 0 = answered; auditStatus 0 in progress, 1 certified, 4 needs material. */
class DriverAudit {
    var code: Int = 0
    var auditStatus: Int = 0
}
