package com.cytavel.devicefingerprint.entity

/** This device's fingerprint and when it was made. */
data class Fingerprint(val fingerprint: String, val createTime: Long)
