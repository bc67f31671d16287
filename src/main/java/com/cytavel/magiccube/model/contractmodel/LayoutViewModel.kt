/*
 * Holds a node's layout fields as DSL text, such as "12" or "50%". DSLParser.parseMagicValue turns
 * such text into pixels or a percentage.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.property.StringProperty

/**
 * A container node ("layout", or "counting" for a countdown) with its children, and the layout
 * block of any node. Sizes are DSL values ("12", "50%"); enum fields hold the codes of
 * YogaFlexConfigs.
 */
class LayoutViewModel : BaseViewModel() {

    /**
     * DSLParser fills this from "children" and skips entries that are not objects or have no
     * "type". It stays null when there is no "children" array.
     */
    var childList: ArrayList<BaseViewModel>? = null

    @StringProperty var width: String? = null
    @StringProperty var height: String? = null
    @StringProperty var maxWidth: String? = null
    @StringProperty var minWidth: String? = null
    @StringProperty var maxHeight: String? = null
    @StringProperty var minHeight: String? = null
    @StringProperty var aspectRatio: String? = null

    @StringProperty var flex: String? = null
    @StringProperty var flexGrow: String? = null
    @StringProperty var flexShrink: String? = null

    /**
     * These fields are Int, so fillModel takes a json number as a whole number (2.7 gives 2) or
     * parses text such as " 2 ". Text that is not a whole number leaves the field null.
     */
    @StringProperty var alignSelf: Int? = null
    @StringProperty var flexDirection: Int? = null
    @StringProperty var flexWrap: Int? = null
    @StringProperty var justifyContent: Int? = null
    @StringProperty var alignItems: Int? = null
    @StringProperty var alignContent: Int? = null
    @StringProperty var textAlign: Int? = null

    @StringProperty var marginLeft: String? = null
    @StringProperty var marginRight: String? = null
    @StringProperty var marginTop: String? = null
    @StringProperty var marginBottom: String? = null
    @StringProperty var marginHorizontal: String? = null
    @StringProperty var marginVertical: String? = null

    @StringProperty var paddingLeft: String? = null
    @StringProperty var paddingRight: String? = null
    @StringProperty var paddingTop: String? = null
    @StringProperty var paddingBottom: String? = null
    @StringProperty var paddingHorizontal: String? = null
    @StringProperty var paddingVertical: String? = null

    /**
     * MagicPosition.check is true only for "absolute" or "relative".
     */
    @StringProperty var position: String? = null
    @StringProperty var left: String? = null
    @StringProperty var top: String? = null
    @StringProperty var right: String? = null
    @StringProperty var bottom: String? = null

    /**
     * 倒计时：展示方式（time / datetime）、截止时间、时钟偏差、间隔与停止时间（毫秒）
     */
    @StringProperty var countingType: String = ""
    /**
     * These start as "" rather than null, so an absent key leaves "". fillModel stores a number as
     * its text, so 1000 gives "1000".
     */
    @StringProperty var deadline: String = ""
    @StringProperty var clockOffset: String = ""
    @StringProperty var interval: String = ""
    @StringProperty var stop: String = ""
}
