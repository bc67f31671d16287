package com.alnovel.business.hybrid.model

/** set/getStorageValue's model: a stored value under spKey. */
class DriverHybridSpParam(var spKey: String? = null, var spValue: Any? = null)
