package com.cytavel.magiccube.v2.template

import com.alibaba.fastjson.JSON
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.v2.configs.Constants
import com.cytavel.magiccube.v2.data.Data
import com.cytavel.magiccube.v2.data.SafeMap
import com.cytavel.magiccube.v2.data.ScopeData
import com.cytavel.magiccube.v2.js.IJsEngine

/**
 * Evaluates a node's template texts against the card data, the m-for items of this node and its
 * ancestors, and the JS engine. update() re-evaluates the node's templates and tells whether any
 * value changed since the last update.
 */
open class Template(val model: BaseViewModel) {

    var data: Data? = null
        private set
    var scopeData: ScopeData? = null
        private set
    var parent: Template? = null
        private set
    var jsEngine: IJsEngine? = null
        private set

    /**
     * The card's whole data (the same as [data]).
     */
    val wholeData: Data?
        get() = data

    private var params: ArrayList<String>? = null
    private var values: List<Any?>? = null
    private var changed = true

    fun setJsEngine(jsEngine: IJsEngine?) {
        this.jsEngine = jsEngine
    }

    fun setData(data: Data?) {
        this.data = data
    }

    fun setScopeData(scopeData: ScopeData?) {
        this.scopeData = scopeData
    }

    fun setParent(parent: Template?) {
        this.parent = parent
    }

    /**
     * Adds the template texts this node shows; subclasses add their own after these.
     */
    open fun collectParams() {
        addParam(model.mIf)
        addParam(model.mFor)
        model.style?.let {
            addParam(it.backgroundColor)
            addParam(it.borderColor)
            addParam(it.borderWidth)
            addParam(it.borderRadius)
            addParam(it.opacity)
        }
        addParam(model.action?.click?.url)
    }

    /**
     * Only texts holding a template are kept; literals never change.
     */
    protected fun addParam(param: String?) {
        if (Grammar.hasTemplate(param)) {
            params?.add(param!!)
        }
    }

    open fun update() {
        refresh(allParams())
    }

    /**
     * m-if nodes re-evaluate their condition only.
     */
    fun updateIf() {
        refresh(listOfNotNull(model.mIf))
    }

    /**
     * m-for nodes re-evaluate their list only.
     */
    fun updateFor() {
        refresh(listOfNotNull(model.mFor))
    }

    fun isChanged(): Boolean = changed

    private fun allParams(): List<String> {
        return params ?: ArrayList<String>().also {
            params = it
            collectParams()
        }
    }

    private fun refresh(list: List<String>) {
        val newValues = list.map { evaluate(it).value }
        changed = newValues != values
        values = newValues
    }

    fun parse(text: String?): SafeMap = evaluate(text)

    /**
     * Text without a template is returned as it is. A single "${path}" gives the value found;
     * a single "${expression}" gives the JS result; templates inside longer text are replaced by
     * their text ("" for nothing).
     */
    fun evaluate(expression: String?): SafeMap {
        if (expression.isNullOrBlank()) return Constants.emptySafeMap()
        if (!Grammar.hasTemplate(expression)) return SafeMap(expression)
        if (Grammar.isWholeTemplate(expression)) {
            val inner = Grammar.normalize(expression)
            if (inner == "true" || inner == "false") return SafeMap(inner.toBoolean())
            if (inner == "null") return Constants.emptySafeMap()
            return if (Grammar.isValid(inner)) lookup(inner) else SafeMap(evaluateScript(inner))
        }
        return SafeMap(Grammar.TEMPLATE.replace(expression) { evaluate(it.value).asString() ?: "" })
    }

    private fun evaluateScript(inner: String): Any? {
        val engine = jsEngine ?: return null
        val script = Grammar.replacePaths(inner) { path ->
            if (isKnownRoot(path.substringBefore('.').substringBefore('['))) toLiteral(lookup(path).value) else null
        }
        return engine.evaluate("\${$script}")
    }

    /**
     * A path is looked up in the m-for item named by its first segment (this node's or an
     * ancestor's), then in an unnamed item, then in the card data.
     */
    private fun lookup(path: String): SafeMap {
        val root = path.substringBefore('.').substringBefore('[')
        var template: Template? = this
        while (template != null) {
            template.scopeData?.let { scope ->
                if (scope.scope == root) return scope.query(path)
                if (scope.scope.isNullOrBlank() || root == TIMER) {
                    val result = scope.query(path)
                    if (result.value != null) return result
                }
            }
            template = template.parent
        }
        return data?.query(path) ?: Constants.emptySafeMap()
    }

    private fun isKnownRoot(root: String): Boolean {
        if (root == TIMER || root == LOCAL) return true
        var template: Template? = this
        while (template != null) {
            template.scopeData?.let { if (it.scope == root || it.scope.isNullOrBlank()) return true }
            template = template.parent
        }
        return when (val value = data?.data) {
            is Map<*, *> -> value.containsKey(root)
            is org.json.JSONObject -> value.has(root)
            else -> false
        }
    }

    private fun toLiteral(value: Any?): String {
        return when (value) {
            is org.json.JSONObject, is org.json.JSONArray -> value.toString()
            else -> JSON.toJSONString(value)
        }
    }

    companion object {
        private const val TIMER = "MC_TIMER"
        private const val LOCAL = "LOCAL"
    }
}
