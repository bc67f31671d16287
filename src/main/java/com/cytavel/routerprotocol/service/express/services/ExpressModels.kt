package com.cytavel.routerprotocol.service.express.services

/** An express order's start or end address. */
class ExpressAddress

/** The goods of an express order. */
class GoodsInfo
