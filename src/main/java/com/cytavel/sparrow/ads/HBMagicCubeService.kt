/*
 * Exposes, under the service name magicCube, handlers that each take a ServiceEntity, read their
 * inputs from its params map, and answer through the base class's onSuccess or onFail. Three
 * handlers forward tracking data to HiUBT or DSLUbt, and the DSLUbt reports are tagged with the
 * source "Flutter". fetchStyle asks StyleManager for a style template and answers from its
 * listener. callJSExpression evaluates a map of expressions through JSExcutor. When a required
 * param is missing, each handler fails with code 400 and "Param Error!!!", and no state is kept
 * between calls.
 */
package com.cytavel.sparrow.ads

import com.cytavel.hiubt.HiUBT
import com.cytavel.magiccube.StyleManager
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.parser.JSExcutor
import com.cytavel.magiccube.utils.DSLUbt
import com.cytavel.sparrow.ads.base.HBAdsBaseSparrowService
import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity

/**
 *
 * @Description: 封装了DSL的JS解析、ubt上报功能
 */
@SparrowService("magicCube")
class HBMagicCubeService : HBAdsBaseSparrowService() {
    /**
     * 统一上报ubt点位
     *
     * @param entity  必传参数: eid、cid
     */
    @SparrowMethod("trackActionReport")
    fun trackActionReport(entity: ServiceEntity) {
        // Each param is cast with as, so a present value of another type throws
        // ClassCastException, while a missing key yields null.
        val eid = entity.params["eid"] as String?
        val cid = entity.params["cid"] as String?
        val busInfo = entity.params["busInfo"] as Map<String, String?>?

        val busInfoMap: MutableMap<String, String> = HashMap()
        // busInfo is optional. Entries with null values are dropped because reportAction receives
        // a map of non-null strings, and an absent busInfo sends an empty map; for example
        // {"a":"1","b":null} becomes {"a":"1"}.
        if(busInfo != null){
            for(key in busInfo.keys){
                val value = busInfo[key]
                if(value != null){
                    busInfoMap[key] = value
                }
            }
        }

        // Only eid and cid are required, and the report is sent before the caller is answered with
        // true.
        if (eid != null && cid != null) {
            HiUBT.getInstance().reportAction(eid, cid, busInfoMap)
            onSuccess(entity, true)
        } else {
            onFail(entity, 400, "Param Error!!!")
        }
    }

    /**
     * 统计上报运行异常
     *
     * @param entity  必传参数：styleUrl、exception
     */
    @SparrowMethod("trackForException")
    fun trackForException(entity: ServiceEntity) {
        val styleUrl = entity.params["styleUrl"] as String?
        val exception = entity.params["exception"] as String?
        val extra = entity.params["extra"] as HashMap<*, *>?

        if (styleUrl != null && exception != null) {
            // extra is optional, and Kotlin's toString on a null reference gives the text "null",
            // so that text is what gets reported when extra is absent.
            DSLUbt.reportException(styleUrl, exception, extra.toString(), "Flutter")
            onSuccess(entity, true)
        } else {
            onFail(entity, 400, "Param Error!!!")
        }
    }

    /**
     * 统计上报关键生命周期
     *
     * @param entity  必传参数：styleUrl、process
     */
    @SparrowMethod("trackForProcess")
    fun trackForProcess(entity: ServiceEntity) {
        val styleUrl = entity.params["styleUrl"] as String?
        val process = entity.params["process"] as String?
        val failReason = entity.params["failReason"] as String?
        val extra = entity.params["extra"] as HashMap<*, *>?

        if (styleUrl != null && process != null) {
            // A present failReason replaces process as the reported event, so process "render"
            // with failReason "timeout" reports "timeout".
            DSLUbt.reportEvent(styleUrl, failReason ?: process, extra.toString(), "Flutter")
            onSuccess(entity, true)
        } else {
            onFail(entity, 400, "Param Error!!!")
        }
    }

    /**
     * 获取style模版
     *
     * @param entity  必传参数：styleUrl
     */
    @SparrowMethod("fetchStyle")
    fun fetchStyle(entity: ServiceEntity) {
        val url = entity.params["styleUrl"] as String?
        if (url != null) {
            // The answer comes from the listener rather than from this method, so the handler can
            // return before the caller has been answered.
            StyleManager.loadStyle(url, object: StyleManager.LoadStyleListener() {
                override fun loadCompleted(styleId: String, styleModel: StyleModel) {
                    val resultMap = HashMap<String, Any>()
                    val styleString = styleModel.styleStr
                    // A completed load with no style string still counts as a failure and is
                    // answered with 404.
                    if (styleString != null) {
                        resultMap["style"] = styleString
                        onSuccess(entity, resultMap)
                    } else {
                        onFail(entity, 404, "Style isn't in Cache!!!")
                    }
                }

                // Load failures pass StyleManager's own error code through to the caller.
                override fun loadFailure(styleId: String, errorCode: Int) {
                    onFail(entity, errorCode, "Style isn't in Cache!!!")
                }

            })
        } else {
            onFail(entity, 400, "Param Error!!!")
        }
    }

    /**
     * 执行对应的JS表达式
     *
     * @param entity  必传参数：jsMap
     */
    @SparrowMethod("callJSExpression")
    fun callJSExpression(entity: ServiceEntity) {
        val dic = entity.params["jsMap"] as Map<String, String?>?
        val newDic = HashMap<String, Any>()
        // This flag is set only when a $fs{ expression evaluates to null. It stops the loop and
        // replaces the whole result with an error.
        var failed = false
        if(dic != null){
            for(key in dic.keys){
                // Entries with null values are skipped, and the key prefix picks the evaluator.
                // Keys with no known prefix are left out, so {"$fs{a}":"...","x":"..."} yields a
                // jsMap that holds only the first key.
                val value = dic[key]?:continue
                // The backslash escapes the dollar sign, so the literal text $fs{ is matched.
                if(key.startsWith("\$fs{")){
                    value.let {
                        val res = JSExcutor.evaluateString(it)
                        if (res != null) {
                            newDic[key] = res
                        } else {
                            //fail
                            failed = true
                        }
                    }
                    if(failed){
                        break
                    }
                }else if(key.startsWith("\$fi{") || key.startsWith("\$ff{")){
                    // Keys starting with $fi{ and $ff{ are both evaluated as Int, and these
                    // results, like the Boolean ones, are stored without a null check.
                    newDic[key] = JSExcutor.evaluateInt(value)
                }else if(key.startsWith("\$fb{")){
                    newDic[key] = JSExcutor.evaluateBoolean(value);
                }
            }

            // A failed evaluation is still answered through onSuccess. The caller tells the cases
            // apart by state: 0 comes with jsMap, and 400 comes with error. Results evaluated
            // before the failure are discarded.
            val resultMap = HashMap<String, Any>()
            var errorCode = 0
            if(failed){
                resultMap["error"] = HashMap<String,Any>()
                errorCode = 400
                resultMap["error"] = "JS解析失败"
            }else{
                resultMap["jsMap"] = newDic
            }
            resultMap["state"] = errorCode

            onSuccess(entity, resultMap)
        } else {
            onFail(entity, 400, "Param Error!!!")
        }
    }
}
