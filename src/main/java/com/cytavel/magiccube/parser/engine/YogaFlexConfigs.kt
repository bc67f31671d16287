/*
 * Maps style codes to Yoga layout enums through read-only lookup tables: string keys for position
 * type and integer codes for the rest. A lookup of any key not listed returns null from the map.
 */
package com.cytavel.magiccube.parser.engine

import com.facebook.yoga.YogaAlign
import com.facebook.yoga.YogaFlexDirection
import com.facebook.yoga.YogaJustify
import com.facebook.yoga.YogaPositionType
import com.facebook.yoga.YogaWrap

object YogaFlexConfigs {

    /**
     * Returns the object itself, so callers using instance or the object name read the same
     * tables.
     */
    val instance: YogaFlexConfigs
        get() = this

    /**
     * String keys match exactly and case-sensitively, so "Absolute" finds no entry.
     */
    val positionTypes = mapOf(
        "absolute" to YogaPositionType.ABSOLUTE,
        "relative" to YogaPositionType.RELATIVE
    )

    val flexDirections = mapOf(
        0 to YogaFlexDirection.ROW,
        1 to YogaFlexDirection.ROW_REVERSE,
        2 to YogaFlexDirection.COLUMN,
        3 to YogaFlexDirection.COLUMN_REVERSE
    )

    val flexWraps = mapOf(
        0 to YogaWrap.NO_WRAP,
        1 to YogaWrap.WRAP,
        2 to YogaWrap.WRAP_REVERSE
    )

    val justifications = mapOf(
        0 to YogaJustify.FLEX_START,
        1 to YogaJustify.FLEX_END,
        2 to YogaJustify.CENTER,
        3 to YogaJustify.SPACE_BETWEEN,
        4 to YogaJustify.SPACE_AROUND,
        5 to YogaJustify.SPACE_EVENLY
    )

    /**
     * Codes run 0 to 4 only, so code 5 finds no entry here.
     */
    val alignItems = mapOf(
        0 to YogaAlign.FLEX_START,
        1 to YogaAlign.FLEX_END,
        2 to YogaAlign.CENTER,
        3 to YogaAlign.BASELINE,
        4 to YogaAlign.STRETCH
    )

    /**
     * Every code from 0 to 5 yields AUTO.
     */
    val autoAlignments = mapOf(
        0 to YogaAlign.AUTO,
        1 to YogaAlign.AUTO,
        2 to YogaAlign.AUTO,
        3 to YogaAlign.AUTO,
        4 to YogaAlign.AUTO,
        5 to YogaAlign.AUTO
    )

    /**
     * Adds -1 for AUTO and otherwise repeats the alignItems codes.
     */
    val alignSelfs = mapOf(
        -1 to YogaAlign.AUTO,
        0 to YogaAlign.FLEX_START,
        1 to YogaAlign.FLEX_END,
        2 to YogaAlign.CENTER,
        3 to YogaAlign.BASELINE,
        4 to YogaAlign.STRETCH
    )
}
