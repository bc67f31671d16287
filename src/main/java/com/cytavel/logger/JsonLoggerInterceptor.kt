package com.cytavel.logger

import com.cytavel.component.logger.interceptor.LoggerInterceptor
import com.cytavel.component.logger.model.LogMsgModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Prints a message that is a JSON object or array indented by two; other messages pass unchanged.
 */
class JsonLoggerInterceptor : LoggerInterceptor {

    override fun intercept(model: LogMsgModel): LogMsgModel {
        val text = model.message.trim()
        val pretty = try {
            when {
                text.startsWith("{") -> JSONObject(text).toString(2)
                text.startsWith("[") -> JSONArray(text).toString(2)
                else -> return model
            }
        } catch (e: JSONException) {
            return model
        }
        return LogMsgModel(model.level, model.tag, pretty, model.time, model.threadName)
    }
}
