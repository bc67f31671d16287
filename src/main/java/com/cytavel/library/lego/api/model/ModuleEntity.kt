/*
 * Holds one module's cloud data plus its display settings, and is Serializable so it can be passed
 * or cached whole. The header title and description are not stored; they are read on demand from
 * moduleData, and only when moduleData is a Map holding the MODULE_TITLE or MODULE_DESC key.
 * Equality and hashCode use moduleKey alone, so in sets and maps two entities with the same key
 * count as one module whatever their other fields hold.
 */
package com.cytavel.library.lego.api.model

import java.io.Serializable

/**
 *
 * 模块数据实体类
 * moduleData 中可包含：
 * moduleTitle: 标题
 * moduleDesc: 描述
 */
data class ModuleEntity(

        /**
         * moduleKey 模块的id，唯一
         */
        var moduleKey: String? = null,
        /**
         * moduleName 模块的名字
         */
        var moduleName: String? = null,
        /**
         * needCache Boolean 是否需要缓存
         */
        var needCache: Boolean? = null,
        /**
         *  云端数据
         */
        var moduleData: Any? = null,
        /**
         * pageKey 分页标识
         */
        var pageKey: String? = null,
        /**
         * uiVersion 模块UI 版本号
         */
        var uiVersion: String? = null) : Serializable {

    /**
     * moduleType 模块的类型
     */
    var moduleType: Int = 1

    /**
     * Null when moduleData is not a Map or lacks the key; a value that is not a String is turned
     * into text with toString, so a number 3 becomes "3".
     */
    val headerTitle: String?
        get() = (moduleData as? Map<*, *>)?.get(MODULE_TITLE)?.toString()

    val headerDesc: String?
        get() = (moduleData as? Map<*, *>)?.get(MODULE_DESC)?.toString()

    @Deprecated("不再使用, 移动到moduleData")
    var trackParam: Any? = null

    @Deprecated("不再建议使用, 移动到moduleData")
    var dslUrl: String? = null

    /**
     * Only moduleKey is compared, so two entities whose keys are both null are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is ModuleEntity) return false
        return this.moduleKey == other.moduleKey
    }

    /**
     * A null moduleKey hashes to 0 through the nullable hashCode extension, which agrees with
     * equals treating null keys as equal.
     */
    override fun hashCode(): Int {
        return moduleKey.hashCode()
    }

    /**
     * True when either part is non-empty; for example, moduleData of mapOf("moduleDesc" to "x")
     * gives true even with no title.
     */
    fun withHeader(): Boolean {
        return !headerTitle.isNullOrEmpty() || !headerDesc.isNullOrEmpty()
    }

    companion object {
        /**
         * Layout kind values; moduleType defaults to 1, the same value as NORMAL_ONE_ITEM_LAYOUT.
         */
        const val NORMAL_ONE_ITEM_LAYOUT = 1

        const val DYNAMIC_ONE_ITEM_LAYOUT = 2

        const val DYNAMIC_LINEAR_LAYOUT = 3

        const val BANNER_LAYOUT = 4

        const val GRID_LAYOUT = 5

        /**
         * Keys looked up inside moduleData when it is a Map.
         */
        const val MODULE_DESC = "moduleDesc"
        const val MODULE_TITLE = "moduleTitle"
        const val MODULE_URL = "moduleUrl"
    }

}
