package com.cytavel.map.sctx.enum_

/** Which point of a passenger order: pick-up or drop-off. */
enum class HLSCTXPointType {
    START,
    END
}
