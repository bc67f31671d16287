/*
 * Speed-mode codes, FAST 1 and SLOW 2, with a runtime-retained annotation for marking such values.
 */
package com.cytavel.vehiclelocation.model

class VehicleModeBizType {
    companion object {
        //快速模式
        const val FAST = 1

        //慢速模式
        const val SLOW = 2
    }

    @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class TYPE
}
