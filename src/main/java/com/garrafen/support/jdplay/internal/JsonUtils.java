package com.garrafen.support.jdplay.internal;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * fastjson wrappers that catch every exception and report failure as an empty result.
 */
public class JsonUtils {

    /**
     * 对象转string
     *
     * @param obj 返回对象
     * @return string
     */
    public static String objectToJson(Object obj) {
        // Both a null object and a serialization failure yield "", so callers cannot tell them
        // apart.
        if (obj == null) {
            return "";
        }
        try {
            return JSON.toJSONString(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * json字符串转实体
     *
     * @param result json数据
     * @param cls    实体类
     * @param <T>
     * @return
     */
    public static <T> T jsonToObject(String result, Class<T> cls) {
        // Empty input and parse failure both return null.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        T t;
        try {
            t = JSON.parseObject(result, cls);
        } catch (Exception e) {
            t = null;
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 将json字符串转化成集合
     *
     * @param json json
     * @param cls  集合中类
     * @param <T>
     * @return 集合
     */
    public static <T> List<T> jsonToArrayList(String json, Class<T> cls) {
        // Empty input and "[]" give an empty list; only parse errors return null. "[ ]" with a
        // space still goes to the parser.
        if (TextUtils.isEmpty(json) || "[]".equals(json)) {
            return new ArrayList<>();
        }
        List<T> list;
        try {
            list = JSON.parseArray(json, cls);
        } catch (Exception e) {
            list = null;
            e.printStackTrace();
        }
        return list;
    }
}
