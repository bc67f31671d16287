package com.cytavel.vehicleplatform.utils

/** Numeric text as a number; text that is not a number gives 0. */
fun String.toSafeDouble(): Double = trim().toDoubleOrNull() ?: 0.0

fun String.toSafeFloat(): Float = trim().toFloatOrNull() ?: 0f

fun String.toSafeInt(): Int = trim().toIntOrNull() ?: toSafeDouble().toInt()

fun String.toSafeLong(): Long = trim().toLongOrNull() ?: toSafeDouble().toLong()
