/*
 * Fills an object's public instance fields by reflection from JSON keys of the same name,
 * recursing through toList for List fields whose element type comes from the generic declaration.
 * A mismatch at any depth makes the whole conversion return null.
 */
package com.galtavia.openability.sdk.utils;

import com.galtavia.openability.common.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * json转对象: 填充对象的公有字段(String, boolean, 对象List)
 */
public final class JsonUtils {

    private static final String logTag = JsonUtils.class.getSimpleName();

    /**
     * @param target 被填充的对象
     * @param json   json数据
     * @return 填充后的对象, json与对象不匹配时为null
     */
    public static Object jsonToObject(Object target, JSONObject json) {
        try {
            for (Field field : target.getClass().getFields()) {
                // A missing key leaves the field's current value as it was.
                if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) {
                    continue;
                }
                Object value = json.get(field.getName());
                // JSON null clears the field; on a primitive boolean field, set throws and the
                // result is null.
                if (value == JSONObject.NULL) {
                    value = null;
                } else if (field.getType() == List.class) {
                    // Example: "plugins":"none" is a String, so the cast throws ClassCastException
                    // and the caller gets null.
                    value = toList(field, (JSONArray) value);
                    if (value == null) {
                        return null;
                    }
                }
                // Fields already set stay set if a later field fails.
                field.set(target, value);
            }
            return target;
        } catch (Exception e) {
            LogUtils.e(logTag, "json to object error: " + e);
            return null;
        }
    }

    private static List<Object> toList(Field field, JSONArray array) throws Exception {
        // Needs a field declared as List<T> where T is a class with a no-arg constructor; a raw
        // List fails here.
        Class<?> itemClass = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object item = jsonToObject(itemClass.getDeclaredConstructor().newInstance(), array.getJSONObject(i));
            if (item == null) {
                return null;
            }
            list.add(item);
        }
        return list;
    }
}
