package com.cytavel.vehiclemap.util

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/** GZIP of a string; the compressed bytes are carried one char per byte (ISO-8859-1). */
object ZipUtils {
    fun compress(data: String): String {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(data.toByteArray(Charsets.UTF_8)) }
        return out.toString("ISO-8859-1")
    }
}

/** Base64 (no line breaks) of a string's UTF-8 bytes. */
object Base64Utils {
    fun encode(data: String): String = java.util.Base64.getEncoder().encodeToString(data.toByteArray(Charsets.UTF_8))
}
