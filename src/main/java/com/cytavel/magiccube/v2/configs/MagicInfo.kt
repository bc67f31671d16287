/*
 * Carries the settings of one card load as read-only values copied from a Builder when build is
 * called, so later builder changes leave a built MagicInfo untouched. Every value defaults to
 * null.
 */
package com.cytavel.magiccube.v2.configs

import com.cytavel.magiccube.v2.click.IOnCubeCallNativeListener
import com.cytavel.magiccube.v2.click.IOnCubeClickListener
import com.cytavel.magiccube.v2.click.IOnCubeCountDownListener
import com.cytavel.magiccube.v2.click.IOnCubeHttpListener
import com.cytavel.magiccube.v2.click.IOnCubeReportListener
import com.cytavel.magiccube.widget.MagicCubeCustomerFactoryTemplate

/**
 * What the app tells a card load: who shows it (business, scene, template) and its listeners.
 */
class MagicInfo private constructor(builder: Builder) {
    /**
     * Fields are initialised in declaration order from the builder during construction, and none
     * can be changed afterwards.
     */
    val businessType: String? = builder.businessType
    val templateId: String? = builder.templateId
    val sceneName: String? = builder.sceneName
    val subSceneName: String? = builder.subSceneName
    /**
     * A preparsed style and its data, such as MagicCube.findMetaDataFromMemory gives; that lookup
     * returns null when nothing was preloaded.
     */
    val metaData: MetaData? = builder.metaData
    val customerFactory: MagicCubeCustomerFactoryTemplate? = builder.customerFactory
    /**
     * These are the app-facing IOnCube listener types; MagicConfig, which the widgets share, holds
     * IOnCard types for http and countdown instead.
     */
    val callNativeListener: IOnCubeCallNativeListener? = builder.callNativeListener
    val clickListener: IOnCubeClickListener? = builder.clickListener
    val countDownListener: IOnCubeCountDownListener? = builder.countDownListener
    val httpListener: IOnCubeHttpListener? = builder.httpListener
    val reportListener: IOnCubeReportListener? = builder.reportListener

    class Builder {
        /**
         * Internal, so code outside this module sets values only through the chaining methods
         * below.
         */
        internal var businessType: String? = null
        internal var templateId: String? = null
        internal var sceneName: String? = null
        internal var subSceneName: String? = null
        internal var metaData: MetaData? = null
        internal var customerFactory: MagicCubeCustomerFactoryTemplate? = null
        internal var callNativeListener: IOnCubeCallNativeListener? = null
        internal var clickListener: IOnCubeClickListener? = null
        internal var countDownListener: IOnCubeCountDownListener? = null
        internal var httpListener: IOnCubeHttpListener? = null
        internal var reportListener: IOnCubeReportListener? = null

        /**
         * Each setter overwrites the earlier value and returns the same builder; passing null
         * clears the field.
         */
        fun businessType(type: String?) = apply { businessType = type }
        fun templateId(id: String?) = apply { templateId = id }
        fun sceneName(name: String?) = apply { sceneName = name }
        fun subSceneName(name: String?) = apply { subSceneName = name }
        fun bindMetaData(data: MetaData?) = apply { metaData = data }
        fun bindCustomerFactory(factory: MagicCubeCustomerFactoryTemplate?) = apply { customerFactory = factory }
        fun bindOnCubeCallNativeListener(listener: IOnCubeCallNativeListener?) = apply { callNativeListener = listener }
        fun bindOnCubeClickListener(listener: IOnCubeClickListener?) = apply { clickListener = listener }
        fun bindOnCubeCountDownListener(listener: IOnCubeCountDownListener?) = apply { countDownListener = listener }
        fun bindOnCubeHttpListener(listener: IOnCubeHttpListener?) = apply { httpListener = listener }
        fun bindOnCubeReportListener(listener: IOnCubeReportListener?) = apply { reportListener = listener }
        /**
         * May be called more than once, and each call snapshots the builder's current values into
         * a new MagicInfo.
         */
        fun build() = MagicInfo(this)
    }
}
