/*
 * Lists the third-party auth kinds with the integer code a request carries; ALI is 0.
 */
package com.cytavel.sparrow.thirdauth

/**
 * 第三方鉴权类型
 */
enum class AuthTypeEnum(val type: Int) {
    ALI(0)
}
