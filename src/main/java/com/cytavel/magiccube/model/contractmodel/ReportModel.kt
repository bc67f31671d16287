/*
 * Holds reporting fields, one annotated as a map property and four as string properties, all
 * nullable and null by default.
 */
package com.cytavel.magiccube.model.contractmodel

import com.cytavel.magiccube.model.property.MapProperty
import com.cytavel.magiccube.model.property.StringProperty

/**
 * @Description: 魔方模型
 */
class ReportModel {
    @MapProperty
    var busInfo: Any? = null
    @StringProperty
    var cid: String? = null
    @StringProperty
    var eid: String? = null
    @StringProperty
    var pid: String? = null
    @StringProperty
    var buttonName: String? = null
}
