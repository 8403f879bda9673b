/*
 * Converts between JSON text and plain Java collections: the format methods parse a string, or any
 * object whose text is JSON, through getJson or getJsonArray and copy chosen or all keys into Maps
 * and Lists, while the decode methods build JSONObject and JSONArray values from Maps, Lists and
 * arrays. Parse failures never reach the caller as JSONException; they are printed and an empty or
 * partly filled result is returned. formatJsonForLevel walks nested objects by calling formatJson
 * once per path step, and simpleFormat reads a response with a code field, sending the message to
 * MessageHandler as a toast on error codes.
 */
package com.bellebex.ultimatefram.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON数据处理
 */

public class JsonFormat {


    /**
     * 简单格式化json串
     *
     * @param object json串或含有json结构的对象
     * @param showToastInfo 当code不为200或300时，是否提示错误消息
     * @return 至少包含code和data键的Map
     */
    public static Map<String, Object> simpleFormat(Object object, boolean showToastInfo) {
        // The result always ends up with "code" and "data": on code 200 or 300 data holds the
        // "data" field, on any other code it holds "message", e.g. {"code":404,"message":"x"}
        // gives code 404 and data "x".
        Map<String, Object> map = new HashMap<>();
        JSONObject json = getJson(object);
        if (!UltimateUtils.isJsonEmpty(json)) {
            try {
                int code = json.getInt("code");
                map.put("code", code);
                if (code == 200 || code == 300) {
                    map.put("data", json.getString("data"));
                } else {
                    map.put("data", json.getString("message"));
                    // The toast goes through MessageHandler's static sender, so its singleton must
                    // already exist; the toast shows the same message stored under data.
                    if (showToastInfo) MessageHandler.sendMessage(MessageHandler
                            .MessageInfo.getMessageInfo(null, json.getString("message"),
                            null), MessageHandler.WHAT_TOAST);
                }
                return map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when the input is empty, is not a JSON object, or lacks code or the field read
        // for data; a code already stored is replaced here.
        map.put("code", "500");
        map.put("data", "");
        return map;
    }

    /**
     * 格式化json数组字符串
     *
     * @param object json串或含有json结构的对象
     * @param key    需要获取值的键
     * @return 与键对应的值的列表
     */
    public static List<Map<String, Object>> formatArray(Object object, String... key) {
        // Each array element becomes one LinkedHashMap in the order of key, and a key absent from
        // the element maps to "", e.g. [{"a":1}] with keys "a","b" gives [{a=1, b=""}].
        List<Map<String, Object>> list = new ArrayList<>();
        JSONArray jsonArray = getJsonArray(object);
        if (!UltimateUtils.isJsonArrayEmpty(jsonArray)) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every element must be a JSON object; otherwise the cast throws
                    // ClassCastException, which the JSONException handler does not catch.
                    JSONObject jb = (JSONObject) jsonArray.get(i);
                    Map<String, Object> map = new LinkedHashMap<>();
                    for (String aKey : key) {
                        map.put(aKey, jb.has(aKey) ? jb.get(aKey) : "");
                    }
                    list.add(map);
                }
            } catch (JSONException e) {
                // Elements converted before the failure stay in the returned list.
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 格式化json数组字符串,并获取所有键值对
     *
     * @param object json串或含有json结构的对象
     * @return 列表中每一项Map内均为完整的键值对
     */
    public static List<Map<String, Object>> formatAllArray(Object object) {
        // Copies every key of each element, in the order JSONObject.keys() yields them; an empty
        // or unparsable array gives an empty list.
        List<Map<String, Object>> list = new ArrayList<>();
        JSONArray jsonArray = getJsonArray(object);
        if (!UltimateUtils.isJsonArrayEmpty(jsonArray)) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    Map<String, Object> map = new LinkedHashMap<>();
                    for (Iterator ite = jsonObject.keys(); ite.hasNext(); ) {
                        String key = (String) ite.next();
                        map.put(key, jsonObject.has(key) ? jsonObject.get(key) : "");
                    }
                    list.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 将json数组中所有项转换为字符串
     *
     * @param object json串或含有json结构的对象
     * @return 将json转换为相应的数据列表
     */
    public static List<String> formatArray(Object object) {
        // Elements that UltimateUtils.isEmpty judges empty become "", so the list stays as long as
        // the array; nested objects and arrays come out as their JSON text through toString.
        List<String> list = new ArrayList<>();
        JSONArray jsonArray = getJsonArray(object);
        if (!UltimateUtils.isJsonArrayEmpty(jsonArray)) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(UltimateUtils.isEmpty(jsonArray.get(i)) ? "" : jsonArray.get(i)
                            .toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 格式化json字符串
     *
     * @param object json串或含有json结构的对象
     * @param key    json串中的键名
     * @return 与键对应的值的Map
     */
    public static Map<String, Object> formatJson(Object object, String... key) {
        // Reads only the requested keys of one object; missing keys map to "" and the map keeps
        // the order of key, e.g. {"a":1} with "a","b" gives {a=1, b=""}.
        Map<String, Object> map = new LinkedHashMap<>();
        JSONObject jsonObject = getJson(object);
        if (!UltimateUtils.isJsonEmpty(jsonObject)) {
            try {
                for (String sKey : key) {
                    map.put(sKey, jsonObject.has(sKey) ? jsonObject.get(sKey) : "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 格式化json字符串(会获取所有键值对)
     *
     * @param object json串或含有json结构的对象
     * @return 包含与键对应的值的Map
     */
    public static Map<String, Object> formatAllJson(Object object) {
        // Unlike formatJson there is no "" default: values are stored as found, in the order
        // JSONObject.keys() yields them.
        Map<String, Object> map = new LinkedHashMap<>();
        JSONObject jsonObject = getJson(object);
        if (!UltimateUtils.isJsonEmpty(jsonObject)) {
            try {
                for (Iterator ite = jsonObject.keys(); ite.hasNext(); ) {
                    String key = (String) ite.next();
                    map.put(key, jsonObject.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 从json格式字符串中取相应层级数据<br>
     * 通常可通过以下例子来表示层级关系:<br>
     * data->search->distance
     * data->search->model
     * <br>即层级关系为:<br>
     * {"data":{"search":{"distance":0.0,"model":[]}}}<br>
     * 若<i>object</i>为以上json,<i>keys</i>为:<br>
     * new String[][]{
     * {"data", "search"}
     * }<br>
     * <i>parentKeys</i>为:<br>
     * new String[][]{
     * {"distance", "model"}
     * }<br>
     * 即可获取String distance = format.get("distance")<br>
     *
     * @param object     json串或含有json结构的对象
     * @param keys       子键名,可设置多个层级子
     * @param parentKeys 父键名(必须每层都有对应),若字段无关联性,保证长度与keys一致,每项设为null
     * @return 包含子键对应的值和父键对应的值
     */
    public static Map<String, Object> formatJsonForLevel(Object object, String[][] keys, String[][] parentKeys) {
        if (Arrays.equals(keys, parentKeys))
            throw new IllegalArgumentException("ParentKeys length must be equal to keys length.");
        // Each row keys[i] is a path of keys walked from the root, and parentKeys[i] names the
        // fields read from the object at the end of that path; all rows merge into one map, so a
        // later row overwrites an equal key from an earlier one.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            // Every path starts again from the full input object.
            Object itemObject = object;
            for (String key : keys[i]) {
                // Each step turns the current value back into text and parses it again through
                // getJson, and a missing key yields "" for that step; e.g. path data, search on
                // {"data":{"search":{"distance":0.0}}} ends at the search object.
                Map<String, Object> item = formatJson(itemObject, new String[]{key});
                itemObject = item.get(key);
            }
            // With no parent keys for this row, the value at the end of the path is stored under
            // the path's last key, e.g. path data, search stores the search object under "search".
            if (UltimateUtils.isEmpty(new Object[]{parentKeys[i]})) {
                map.put(keys[i][keys[i].length - 1], itemObject);
            } else {
                // Otherwise the named fields of that object are added flat under their own names,
                // with "" for absent ones.
                Map tempMap = formatJson(itemObject, parentKeys[i]);
                map.putAll(tempMap);
            }
        }
        return map;
    }

    /**
     * 通过集合构造json数组<br>
     * 其中,每一组集合项为一个JSONObject,而Map中每一组key-value
     * 即为键值对<br>
     * 如:<br>
     * List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
     * Map<String,Object> map = new HashMap<String,Object>();
     * map.put("key1", "v1");
     * map.put("key2", "v2");
     * Map<String,Object> map1 = new HashMap<String,Object>();
     * map1.put("key3", "v3");
     * map1.put("key4", "v4");
     * list.add(map);
     * list.add(map1);
     * JSONArray jsonArray = decodeJsonArray(list);
     * //jsonArray打印结果为:[{"key1":"v1","key2":"v2"},{"key4":"v4","key3":"v3"}]
     *
     * @param package_values 构造条件的集合
     * @return 转换后的json数组
     */
    public static JSONArray decodeJsonArray(List<Map<String, Object>> package_values) {
        // Each map becomes one JSONObject in list order; an entry that JSONObject.put rejects is
        // printed and skipped while the rest of that map is still copied.
        JSONArray jsonArray = new JSONArray();
        if (!UltimateUtils.isCollectionEmpty(package_values)) {
            for (Map<String, Object> package_value : package_values) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, Object> entry : package_value.entrySet()) {
                    try {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonArray.put(jsonObject);
            }

        }
        return jsonArray;
    }


    /**
     * 构造json数组<br>
     * 其中,每一个数组值为json数组中的一项<br>
     * 如:<br>
     * JSONArray jsonArray = decodeJsonArray(new Object[]{"1","2","3"});
     * //jsonArray打印结果为:["1","2","3"]
     *
     * @param values 构造条件的数组
     * @return 转换后的json数组
     */
    public static JSONArray decodeJsonArray(Object[] values) {
        // Values are appended as they are, one slot per element, in array order.
        JSONArray jsonArray = new JSONArray();
        for (Object value : values) {
            jsonArray.put(value);
        }
        return jsonArray;
    }


    /**
     * 通过Map构造json数组<br>
     * 其中,每一组Map项为一个JSONObject,而Map-value(Map<String, Object>)
     * 中每一组key-value即为键值对<br>
     * 如:<br>
     * Map<String,Map<String,Object>> values = new LinkedHashMap<String,Map<String,Object>>();
     * Map<String,Object> map = new HashMap<String,Object>();
     * map.put("key1", "v1");
     * map.put("key2", "v2");
     * Map<String,Object> map1 = new HashMap<String,Object>();
     * map1.put("key3", "v3");
     * map1.put("key4", "v4");
     * values.put("a", map);
     * values.put("b", map1);
     * JSONArray jsonArray = decodeJsonArray(values);
     * //jsonArray打印结果为:[{"key1":"v1","key2":"v2"},{"key4":"v4","key3":"v3"}]
     * <p/>
     * 【注:若需要一维的构造方式,请使用{@link #decodeJsonObject(Map)}】
     *
     * @param package_values 构造条件的集合
     * @return json数组
     */
    public static JSONArray decodeJsonArray(Map<?, Map<String, Object>> package_values) {
        // Only the inner maps are used and the outer keys are dropped; array order follows the
        // outer map's iteration order, so a LinkedHashMap keeps insertion order.
        JSONArray jsonArray = new JSONArray();
        if (!UltimateUtils.isMapEmpty(package_values)) {
            for (Map.Entry<?, Map<String, Object>> entry : package_values.entrySet()) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, Object> kv : entry.getValue().entrySet()) {
                    try {
                        jsonObject.put(kv.getKey(), kv.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * 构造json对象<br>
     * 其中,Map项为一组key-value<br>
     * 如:<br>
     * Map<String,Object> map = new HashMap<String,Object>();
     * map.put("key1", "v1");
     * map.put("key2", "v2");
     * JSONObject object = decodeJsonObject(map);
     * //object打印结果为:{"key1":"v1","key2":"v2"}
     *
     * @param package_values 构造条件的Map
     * @return 转换后的json
     */
    public static JSONObject decodeJsonObject(Map<String, Object> package_values) {
        // A map that UltimateUtils.isMapEmpty judges empty gives {}; a rejected entry is skipped
        // without stopping the rest.
        JSONObject jsonObject = new JSONObject();
        if (!UltimateUtils.isMapEmpty(package_values)) {
            for (Map.Entry<String, Object> entry : package_values.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * 获取json格式中各项做不同方式解析的数据<br>
     * 通常会有类似:<br>
     * {<br>
     * "data1":<br>
     * {<br>
     * "key1":"value1", 适用{@link #formatJson(Object, String[])}或
     * {@link #formatAllJson(Object)}<br>
     * "key2":"value2"
     * },<br>
     * "data2":[],  适用&nbsp;&nbsp;&nbsp;&nbsp;{@link #formatArray(Object, String[])}或
     * {@link #formatAllArray(Object)}<br>
     * }<br>
     * 不同数据项,通过以上这几种方法,最终将返回相应json中解析的数据<br>
     *
     * @param object   json串或含有json结构的对象
     * @param eachKeys 每一项对应的键值名
     * @param keys     data1项中的键
     * @return 解析后的所有数据
     */
    public static Map<String, Object> formatEachJson(Object object, String[] eachKeys, List<String[]> keys) {
        // For each i, eachKeys[i] names a child object and keys.get(i) the fields copied out of it
        // into one flat map; pairs beyond the shorter of the two inputs are ignored.
        Map<String, Object> map = new LinkedHashMap<>();
        JSONObject json = getJson(object);
        if (!UltimateUtils.isJsonEmpty(json)) {
            try {
                for (int i = 0; i < eachKeys.length && i < keys.size(); i++) {
                    // The child must be a JSON object and each listed field must exist: get throws
                    // JSONException on a missing key, which ends all remaining copying and returns
                    // what was gathered so far.
                    JSONObject items = (JSONObject) json.get(eachKeys[i]);
                    String[] key = keys.get(i);
                    for (int j = 0; j < key.length; j++) {
                        map.put(key[j], items.get(key[j]));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 通过json串获取JSONArray对象
     *
     * @param object json串或含有json结构的对象
     * @return JSONArray
     */
    public static JSONArray getJsonArray(Object object) {
        // Input judged empty and text that does not parse as an array both give a new empty array,
        // so callers never receive null.
        if (UltimateUtils.isEmpty(object)) return new JSONArray();
        try {
            JSONArray jsonArray = new JSONArray(UltimateUtils.getString(object));
            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * 将json类型数据转为数组
     *
     * @param jsonObject JSONObject
     * @return JSONArray
     */
    public static JSONArray getJsonArray(JSONObject jsonObject) {
        // Wraps one object as the single element of a new array.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    /**
     * 将键值对转换成json类型
     *
     * @param key   键值数组
     * @param value 与键值数组对应的值
     * @return 转换后的json
     */
    public static JSONObject getJson(String[] key, Object[] value) {
        // Pairs key[i] with value[i]; value must be at least as long as key and extra values are
        // ignored, while a null array on either side gives {}.
        JSONObject jsons = new JSONObject();
        if (key != null && value != null) {
            for (int i = 0; i < key.length; i++) {
                try {
                    jsons.put(key[i], value[i]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsons;
    }

    /**
     * Parses the toString text of the argument, so a String or a JSONObject both work; empty input
     * or text that is not a JSON object gives a new empty object instead of null.
     */
    public static JSONObject getJson(Object object) {
        if (!UltimateUtils.isEmpty(object)) {
            String item = object.toString();
            try {
                // 去掉开头的BOM
                return new JSONObject(item.charAt(0) == 0xFEFF ? item.substring(1) : item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /**
     * Any exception while parsing, such as a JSONException for array or plain text, returns false,
     * so only text forming a JSON object returns true.
     */
    public static boolean isJson(String item) {
        try {
            new JSONObject(item);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
