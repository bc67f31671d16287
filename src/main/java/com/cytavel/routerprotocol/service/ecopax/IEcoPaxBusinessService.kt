package com.cytavel.routerprotocol.service.ecopax

/** The eco passenger module's business service, registered as "EcoPaxBusinessServiceImpl". */
interface IEcoPaxBusinessService
