/*
 * Dumps a VNode subtree to the debug log as one JSON string. Each node records its type and, when
 * it has scope data, the item index and item data. Children are nested under z-children. Map and
 * List scope data are wrapped in fastjson JSONObject and JSONArray; other values are stored as
 * they are.
 */
package com.cytavel.magiccube.v2.node

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.cytavel.publicbundle.logger.Logger

object VNodeLogger {

    private const val TAG = "VNode"

    private fun buildJson(node: VNode): JSONObject {
        val json = JSONObject()
        json["a-type"] = node.type
        node.scopeData?.let {
            json["c-index"] = it.index
            val data = it.data
            if (data is Map<*, *>) {
                json["d-scope-data"] = JSONObject(data as Map<String, Any>?)
            } else if (data is List<*>) {
                json["d-scope-data"] = JSONArray(data as List<Any>?)
            } else {
                json["d-scope-data"] = data
            }
        }
        node.children.forEach {
            val childJSON = buildJson(it)

            // The array is created on the first child only, so leaf nodes have no z-children key.
            if (json["z-children"] == null) {
                json["z-children"] = JSONArray()
            }
            val children = json["z-children"] as JSONArray
            children.add(childJSON)
        }
        return json
    }

    /**
     * A null node logs a fixed message instead of JSON.
     */
    fun log(node: VNode?) {
        if (null == node) {
            Logger.d(TAG, "VNode is " + "NULL")
            return
        }
        val vNodeJSON = buildJson(node)
        val content = vNodeJSON.toJSONString()
        Logger.d(TAG, content)
    }

}
