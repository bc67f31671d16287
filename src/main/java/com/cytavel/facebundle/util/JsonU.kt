package com.cytavel.facebundle.util

import org.json.JSONObject

/** A map as a JSON object string (null values left out). */
fun toJsonString(map: Map<String, Any?>): String = JSONObject(map.filterValues { it != null }).toString()

fun mapToString(map: Map<String, String?>): String = toJsonString(map)
