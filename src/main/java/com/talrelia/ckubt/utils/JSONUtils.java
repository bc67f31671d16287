/*
 * Wraps Jackson's ObjectMapper to turn objects into JSON and back, building a new mapper on every
 * call. Both methods print and swallow any exception and return null, so callers must treat null
 * as failure.
 */
package com.talrelia.ckubt.utils;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 字符串的json处理工具类
 * <p>
 */
public class JSONUtils {
    /**
     * 将Java对象转换成json字符串
     *
     * @param obj 准备转换的对象
     * @return json字符串
     */
    public static String toJson(Object obj) {
        String result = null;
        ObjectMapper mapper = new ObjectMapper();
        // Null fields are left out of the output, e.g. a UbtLogData with no exception produces no
        // "exception" key.
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        try {
            result = mapper.writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将json结果集转化为Java对象
     *
     * @param json json格式数据
     * @return Java对象
     */
    public static <T> T fromJson(String json, Class<T> valueType) {
        T result = null;
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        try {
            result = mapper.readValue(json, valueType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
