package com.cytavel.vehicle.ui.utils

import com.bumptech.glide.load.Key
import java.security.MessageDigest

/** The disk-cache key of an image's original data: its url (or id) and its signature. */
class OriginalKey(private val id: String, private val signature: Key) : Key {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(id.toByteArray(Key.CHARSET))
        signature.updateDiskCacheKey(messageDigest)
    }

    override fun equals(other: Any?) = other is OriginalKey && id == other.id && signature == other.signature

    override fun hashCode() = 31 * id.hashCode() + signature.hashCode()
}
