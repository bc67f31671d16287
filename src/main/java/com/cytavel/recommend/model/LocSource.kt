/*
 * Three constants naming where a location value came from.
 */
package com.cytavel.recommend.model

enum class LocSource {
    REGEO,
    POI,
    RECSPOT
}
