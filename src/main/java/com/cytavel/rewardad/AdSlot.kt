/*
 * Holds the parameters of one ad placement request, gathered on a Builder and copied into an
 * AdSlot by build(). The loader activity fills the task, scene, sub-scene and platform this way.
 * Later changes to the builder don't reach a slot that is already built, but every slot property
 * still has a public setter.
 */
package com.cytavel.rewardad

import com.cytavel.rewardad.configs.module.SDKType

/**
 * 广告位参数，通过 Builder 构建
 */
class AdSlot private constructor(builder: Builder) {
    var pageId: String = ""
        get() {
            return field
        }
    var sceneNameEn: String = ""
        get() {
            return field
        }
    var subSceneNameEn: String = ""
        get() {
            return field
        }
    var taskCode: String = ""
        get() {
            return field
        }
    var platform: String = ""
        get() {
            return field
        }
    var slotId: String = ""
        get() {
            return field
        }
    var sdkType: SDKType = SDKType.TYPE_UNKNOWN
        get() {
            return field
        }

    /**
     * Builder fields that were never set arrive here as empty strings or TYPE_UNKNOWN, never as
     * null.
     */
    init {
        this.pageId = builder.pageId
        this.sceneNameEn = builder.sceneNameEn
        this.subSceneNameEn = builder.subSceneNameEn
        this.taskCode = builder.taskCode
        this.platform = builder.platform
        this.slotId = builder.slotId
        this.sdkType = builder.sdkType
    }

    class Builder {
        var pageId: String = ""
        var sceneNameEn: String = ""
        var subSceneNameEn: String = ""
        var taskCode: String = ""
        var platform: String = ""
        var slotId: String = ""
        var sdkType: SDKType = SDKType.TYPE_UNKNOWN

        /**
         * Maps a raw number through SDKType.fromType, so 1 gives TYPE_CSJ and any other value,
         * such as 0 or 2, gives TYPE_UNKNOWN.
         */
        fun withSdkTypeValue(v: Int) = apply { this.sdkType = SDKType.fromType(v) }

        fun withSdkType(v: SDKType) = apply { this.sdkType = v }

        fun withPageId(pageId: String) = apply { this.pageId = pageId }

        fun withSceneNameEn(sceneNameEn: String) = apply { this.sceneNameEn = sceneNameEn }

        fun build(): AdSlot = AdSlot(this)

        fun withSubSceneNameEn(subSceneNameEn: String) =
            apply { this.subSceneNameEn = subSceneNameEn }

        fun withTaskCode(taskCode: String) = apply { this.taskCode = taskCode }

        fun withPlatform(platform: String) = apply { this.platform = platform }

        fun withSlotId(v: String) = apply { this.slotId = v }
    }
}
