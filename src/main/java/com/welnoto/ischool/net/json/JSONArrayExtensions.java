/*
 * Reads one element of a JSONArray as a requested Java type through the same convert used for
 * objects. Array and object reads therefore treat JSON null and absent values alike.
 */
package com.welnoto.ischool.net.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONArrayExtensions {

    /**
     * 按目标类型读取数组项，规则同JSONObjectExtensions.getByType
     */
    @SuppressWarnings("unchecked")
    public static <T> T getByType(JSONArray array, int index, Class<T> type) {
        // opt returns null for an index out of range, which converts like JSON null; index 5 of a
        // three-item array read as int gives 0.
        Object value = array.opt(index);
        return (T) JSONObjectExtensions.convert(JSONObject.NULL.equals(value) ? null : value, type);
    }
}
