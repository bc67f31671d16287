/*
 * Names the two UI versions by their string values, "1" and "2".
 */
package com.cytavel.library.lego.protocol

enum class LegoUIVersion(val version: String) {
    VERSION_1("1"),
    VERSION_2("2")
}
