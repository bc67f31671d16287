package com.cytavel.magiccube.parser

import android.app.Activity
import android.content.res.Resources
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.cytavel.magiccube.model.MagicUnit
import com.cytavel.magiccube.model.MagicValue
import com.cytavel.magiccube.model.TargetParser
import com.cytavel.magiccube.model.contractmodel.ActionViewModel
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.ClickActionModel
import com.cytavel.magiccube.model.contractmodel.HttpConfigModel
import com.cytavel.magiccube.model.contractmodel.HttpModel
import com.cytavel.magiccube.model.contractmodel.ImageViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.model.contractmodel.LottieViewModel
import com.cytavel.magiccube.model.contractmodel.ProgressViewModel
import com.cytavel.magiccube.model.contractmodel.ReportModel
import com.cytavel.magiccube.model.contractmodel.SpanViewModel
import com.cytavel.magiccube.model.contractmodel.StyleViewModel
import com.cytavel.magiccube.model.contractmodel.TextViewModel
import com.cytavel.magiccube.model.scanProperty
import kotlin.reflect.KClass

/**
 * Parses DSL styles into view models, and DSL sizes into pixels.
 *
 * A node is a json object: "type" (layout, counting, text, image, lottie, span, progress, or a
 * custom type), optional "m-if", "m-for", "scopePrefixName", "engine", the blocks "layout",
 * "style", "action" ({url} or {http: {module, action, params, loadingMsg, config}}) and
 * "report", "children" for containers and the type's own fields.
 */
object DSLParser : BaseParser() {

    object ErrorCode {
        class Code(val code: Int)

        val SUCCESS = Code(0)
        const val INVALID_DATA = 1001
        const val INVALID_URL = 1002
        const val VERSION_NOT_SUPPORTED = 1003
        const val INVALID_STYLE = 1004
        const val DOWNLOAD_FAILED = 1005
        const val DOWNLOAD_CANCELLED = 1006
        const val PARSE_FAILED = 1007
        const val LOAD_FAILED = 1008
        const val httpError = 1009

        /**
         * The code of the last load that failed before rendering, 0 when none (see reset).
         */
        @Volatile
        var lastCode: Int = 0
            private set

        fun reset() {
            lastCode = success()
        }

        /**
         * Marks that the card was given empty data, so nothing is rendered.
         */
        fun markEmptyData() {
            lastCode = INVALID_DATA
        }

        fun mark(code: Int) {
            lastCode = code
        }

        fun success() = SUCCESS.code
        fun invalidData() = INVALID_DATA
        fun invalidUrl() = INVALID_URL
        fun versionNotSupport() = VERSION_NOT_SUPPORTED
        fun invalidStyle() = INVALID_STYLE
        fun downloadFail() = DOWNLOAD_FAILED
        fun downloadCancel() = DOWNLOAD_CANCELLED
        fun parseFail() = PARSE_FAILED
        fun loadFail() = LOAD_FAILED
        fun httpInteractiveFailed() = httpError
    }

    private val nodeTypes: Map<String, KClass<out BaseViewModel>> = mapOf(
        "layout" to LayoutViewModel::class,
        "counting" to LayoutViewModel::class,
        "text" to TextViewModel::class,
        "image" to ImageViewModel::class,
        "lottie" to LottieViewModel::class,
        "span" to SpanViewModel::class,
        "progress" to ProgressViewModel::class
    )

    private val blockParsers = HashMap<KClass<*>, BaseParser>()

    override fun parse(json: JSONObject): Any? = parseNode(json)

    /**
     * Parses a style string; its root must be a container node.
     * @throws com.alibaba.fastjson.JSONException for text that is not json
     */
    fun parseStyle(styleStr: String): LayoutViewModel? {
        val json = JSON.parseObject(styleStr) ?: return null
        return parseNode(json) as? LayoutViewModel
    }

    /**
     * A node without "type" gives null, and is left out of its parent.
     */
    fun parseNode(json: JSONObject): BaseViewModel? {
        val type = json.getString("type")
        if (type.isNullOrBlank()) return null
        val clazz = nodeTypes[type] ?: BaseViewModel::class
        val target = clazz.java.getAnnotation(TargetParser::class.java)?.targetClazz?.java
            ?.let { runCatching { it.getField("INSTANCE").get(null) }.getOrNull() } as? BaseParser
        val model = (target?.parse(json) as? BaseViewModel) ?: fill(clazz, json)
        model.type = type
        json.getJSONObject("layout")?.let { model.layout = fill(LayoutViewModel::class, it) }
        json.getJSONObject("style")?.let { model.style = fill(StyleViewModel::class, it) }
        json.getJSONObject("report")?.let { model.report = fill(ReportModel::class, it) }
        json.getJSONObject("action")?.let { model.action = parseAction(it) }
        if (model is LayoutViewModel) {
            model.childList = json.getJSONArray("children")?.mapNotNullTo(ArrayList()) {
                (it as? JSONObject)?.let { child -> parseNode(child) }
            }
        }
        if (model is SpanViewModel) {
            (json["text"] as? JSONArray)?.forEach { run ->
                if (run is JSONObject) model.text.add(RichTextParser.parseRichText(run))
            }
        }
        return model
    }

    private fun parseAction(json: JSONObject): ActionViewModel {
        val click = json.getJSONObject("click") ?: json
        return ActionViewModel().apply {
            this.click = fill(ClickActionModel::class, click).apply {
                http = click.getJSONObject("http")?.let { httpJson ->
                    fill(HttpModel::class, httpJson).apply {
                        config = httpJson.getJSONObject("config")?.toJavaObject(HttpConfigModel::class.java)
                    }
                }
            }
        }
    }

    private fun <T : Any> fill(clazz: KClass<T>, json: JSONObject): T {
        val parser = blockParsers.getOrPut(clazz) {
            object : BaseParser() {
                override fun parse(json: JSONObject): Any? = null
            }.also { clazz.scanProperty(it) }
        }
        val model = clazz.java.newInstance()
        propertyMap[parser]?.let { fillModel(model, json, it) }
        return model
    }

    /**
     * "12" and "12dp" are dp and become pixels, "12px" stays pixels, "50%" is a percentage;
     * anything else is UNDEFINED with value 0.
     */
    fun parseMagicValue(value: String): MagicValue {
        val text = value.trim().lowercase()
        val density = Resources.getSystem().displayMetrics.density
        return when {
            text.endsWith("%") -> text.dropLast(1).trim().toFloatOrNull()
                ?.let { MagicValue(it, MagicUnit.PERCENT) }
            text.endsWith("px") -> text.dropLast(2).trim().toFloatOrNull()
                ?.let { MagicValue(it, MagicUnit.PIXEL) }
            text.endsWith("dp") -> text.dropLast(2).trim().toFloatOrNull()
                ?.let { MagicValue(it * density, MagicUnit.PIXEL) }
            else -> text.toFloatOrNull()?.let { MagicValue(it * density, MagicUnit.PIXEL) }
        } ?: MagicValue(0f, MagicUnit.UNDEFINED)
    }

    /**
     * Pixels of a DSL size; percentages and unknown values give 0.
     */
    fun parsePixel(value: String): Int {
        val magicValue = parseMagicValue(value)
        return if (magicValue.unit == MagicUnit.PIXEL) magicValue.intValue() else 0
    }

    /**
     * True when the activity can no longer show anything (finishing or destroyed), so no image
     * load may start on it.
     */
    fun isUsable(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed
}
