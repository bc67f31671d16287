/*
 * Modes for the star view; the result screen passes READ for a fixed score.
 */
package com.cytavel.vehicle.middle.evaluation.config

enum class OperatorType {
    //编辑
    EDIT,

    //只读
    READ
}
