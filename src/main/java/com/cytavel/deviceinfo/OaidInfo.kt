package com.cytavel.deviceinfo

/** The device's OAID (the advertising ID of Chinese device makers); null where it has none. */
class OaidInfo(val oaid: String?)
