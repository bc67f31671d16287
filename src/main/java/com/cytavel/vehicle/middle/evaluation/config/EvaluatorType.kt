/*
 * Codes for the evaluator_type extra; typeOne turns on low-score tips.
 */
package com.cytavel.vehicle.middle.evaluation.config

object EvaluatorType {
    const val typeOne = 1
    const val typeTwo = 2
}
