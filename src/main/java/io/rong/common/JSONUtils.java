/*
 * Converts message extensions between three forms: a JSON string whose keys map to inner objects
 * {"v": value, "ts": timestamp}, a map of MessageExpansion objects, and a plain string map. It
 * also removes keys from a MessageExpansion map, optionally only when older than a given time, and
 * merges two JSON strings by timestamp. Every method is static and keeps no state; the removal
 * methods change the map passed in.
 */
package io.rong.common;

import android.text.TextUtils;

import io.rong.imlib.model.MessageExpansion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 解析工具类
 *
 */
public class JSONUtils {
    private static final String TAG = "JSONUtils";

    //json串转Map<String,MessageExpansion>对象
    public static HashMap<String, MessageExpansion> jsonToExpansionEx(String originJson) {
        // Empty input gives an empty map. A parse error partway through keeps the entries read
        // before it, so the result can be partial.
        HashMap<String, MessageExpansion> hashMap = new HashMap<String, MessageExpansion>();
        if (TextUtils.isEmpty(originJson)) {
            return hashMap;
        }

        try {
            JSONObject innerObject = new JSONObject(originJson);
            Iterator it = innerObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                Object value = innerObject.get(key);
                // Each value is re-parsed from its string form. A missing "v" becomes "" and a
                // missing "ts" becomes 0, through the opt getters.
                JSONObject jsonObjectValue = new JSONObject(value.toString());
                String messageExpansionKey = jsonObjectValue.optString("v");
                long messageExpansionValue = jsonObjectValue.optLong("ts");

                MessageExpansion messageExpansion = new MessageExpansion(messageExpansionKey, messageExpansionValue);
                hashMap.put(key, messageExpansion);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "jsonToExpansionEx " + e.toString());
        }
        return hashMap;
    }

    /**
     * 标准扩展模型 Map <String:MessageExpansion></>转换成 简易map<String:String></>
     *
     * @param map MessageExpansion组成的map
     * @return String组成的map
     */
    public static HashMap<String, String> expansionExToMap(Map<String, MessageExpansion> map) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Empty or null input returns null, not an empty map, so callers must check for null.
        if (map == null || map.size() == 0) {
            return null;
        }
        for (Map.Entry<String, MessageExpansion> e : map.entrySet()) {
            hashMap.put(e.getKey().toString(), e.getValue().getValue());
        }
        return hashMap;
    }

    /**
     * 将本地HashMap缓存加上时间戳，转为标准格式Json集合
     *
     * @return 返回json串
     */
    public static String mapTsCombineJson(Map<String, String> map, long ts) {
        JSONObject outObject = new JSONObject();
        // Empty input gives "", and every entry gets the same timestamp: {"a":"1"} with ts 5
        // becomes {"a":{"v":"1","ts":5}}.
        if (map == null || map.size() == 0) return "";
        for (Map.Entry<String, String> e : map.entrySet()) {
            JSONObject innerObject = new JSONObject();
            try {
                innerObject.put("v", e.getValue());
                innerObject.put("ts", ts);
                outObject.put(e.getKey().toString(), innerObject);
            } catch (JSONException ex) {
                RLog.e(TAG, "mapTsCombineJson " + e.toString());
            }
        }
        return outObject.toString();
    }

    public static String exMapToJson(HashMap<String, MessageExpansion> hashMap) {
        // A failure on any entry throws away the whole result and returns "", so there is no
        // partial output.
        if (hashMap == null || hashMap.isEmpty()) {
            return "";
        }

        JSONObject outObject = new JSONObject();
        for (Map.Entry<String, MessageExpansion> e : hashMap.entrySet()) {
            try {
                JSONObject innerObject = new JSONObject();
                innerObject.put("v", e.getValue().getValue());
                innerObject.put("ts", e.getValue().getTs());
                outObject.put(e.getKey().toString(), innerObject);
            } catch (JSONException ex) {
                RLog.e(TAG, "exMapToJson " + ex.toString());
                return "";
            }
        }
        return outObject.toString();
    }

    /**
     * Returns a two-element list: the same map, changed in place, then the keys actually removed.
     * A null or empty key list removes every entry.
     */
    public static List<Object> removeKeysInExpansionEx(List<String> arrayList, HashMap<String, MessageExpansion> hashMap) {
        List<Object> list = new ArrayList<>();
        List<String> didRemoveList = new ArrayList<>();
        if (arrayList == null || arrayList.size() == 0) {
            if (hashMap != null) {
                Set<String> set = hashMap.keySet();
                didRemoveList.addAll(set);
                hashMap.clear();
            }
            // The map is added even when null, so element 0 can be null.
            list.add(hashMap);
            list.add(didRemoveList);
            return list;
        }

        for (String key : arrayList) {
            if(hashMap == null)
                break;
            // Only keys that were present are recorded; removing an absent key changes nothing.
            if (hashMap.containsKey(key))
                didRemoveList.add(key);
            hashMap.remove(key);
        }

        list.add(hashMap);
        list.add(didRemoveList);
        return list;
    }

    /**
     * Like the method above, but an entry is removed only when its timestamp is strictly older
     * than time: with time 100, ts 99 is removed and ts 100 is kept.
     */
    public static List<Object> removeKeysTSInExpansionEx(long time, List<String> arrayList, HashMap<String, MessageExpansion> hashMap) {
        List<Object> list = new ArrayList<>();
        List<String> didRemoveList = new ArrayList<>();
        if (arrayList == null || arrayList.size() == 0) {
            if (hashMap != null) {
                Set<String> set = hashMap.keySet();
                for (String key : set) {
                    MessageExpansion messageExpansion = hashMap.get(key);
                    if (messageExpansion != null && (time > messageExpansion.getTs()))
                        didRemoveList.add(key);
                }
                // Removal is done in a second loop, because removing keys while iterating keySet
                // would throw ConcurrentModificationException.
                for (String removeKey : didRemoveList) {
                    hashMap.remove(removeKey);
                }
            }
            list.add(hashMap);
            list.add(didRemoveList);
            return list;
        }

        for (String key : arrayList) {
            if(hashMap == null)
                break;
            MessageExpansion messageExpansion = hashMap.get(key);
            if (messageExpansion != null && (time > messageExpansion.getTs())) {
                hashMap.remove(key);
                didRemoveList.add(key);
            }
        }

        list.add(hashMap);
        list.add(didRemoveList);
        return list;
    }

    /**
     * 标准扩展模型 json 串转换成简易map<String:String></>
     *
     * @param jsonString json串组成的map
     * @return String组成的map
     */
    public static HashMap<String, String> expansionExJSONToMap(String jsonString) {
        // Keeps only each inner "v" and drops "ts". A parse error returns the entries read up to
        // that point.
        String k, value = "";
        HashMap<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(jsonString)) {
            return map;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                k = keys.next();
                Object valueObject = jsonObject.get(k);
                JSONObject innerObject = new JSONObject(valueObject.toString());
                value = innerObject.optString("v");
                map.put(k, value);
            }
        } catch (JSONException e) {
            RLog.e(TAG, "expansionExJSONToMap " + e.toString());
        }
        return map;
    }

    /**
     * hashMap 转 Json
     */
    public static String hashMapToJson(Map<String, String> map) {
        // Writes only "v" with no "ts", so reading this output with jsonToExpansionEx gives
        // timestamps of 0. A failing entry is skipped and the rest are still written.
        JSONObject jsonObject = new JSONObject();
        if (map == null || map.size() == 0) return "";
        for (Map.Entry<String, String> e : map.entrySet()) {
            try {
                JSONObject innerObject = new JSONObject();
                innerObject.put("v", e.getValue());
                jsonObject.put(e.getKey(), innerObject);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * 比较新旧两个json字符串，旧的缺少的key或时间戳更新的key，写入旧的json字符串中，否则跳过
     * 同时记录写入的字段作为增量字段
     *
     * @param expansionJsonSet 新的json字符串
     * @param expansionExisted 旧的json字符串
     * @return 返回列表，第一个为合并后的json字符串，第二个为增量字段的json字符串
     */
    public static List<String> mergeJson(String expansionJsonSet, String expansionExisted) {
        List<String> list = new ArrayList<>();
        String k = "";
        try {
            // An empty new string leaves the existing string as the merge result with an empty
            // increment; an empty existing string makes the new string both the merge result and
            // the increment.
            if (TextUtils.isEmpty(expansionJsonSet)) {
                list.add(expansionExisted);
                list.add("");
                return list;
            }
            if (TextUtils.isEmpty(expansionExisted)) {
                list.add(expansionJsonSet);
                list.add(expansionJsonSet);
                return list;
            }
            JSONObject jsonObjectSet = new JSONObject(expansionJsonSet);
            JSONObject jsonObjectExisted = new JSONObject(expansionExisted);
            JSONObject incrementObj = new JSONObject(); // put needed increment kv into incrementObj
            Iterator<String> iterator = jsonObjectSet.keys();
            while (iterator.hasNext()) {
                k = iterator.next();
                Object valueSet = jsonObjectSet.get(k);

                if (!jsonObjectExisted.has(k)) {
                    jsonObjectExisted.put(k, valueSet);
                    incrementObj.put(k, valueSet);
                } else {
                    Object valueExisted = jsonObjectExisted.get(k);
                    JSONObject innerSetObj = new JSONObject(valueSet.toString());
                    JSONObject innerExistObj = new JSONObject(valueExisted.toString());
                    long setTs = innerSetObj.optLong("ts");
                    long currentTs = innerExistObj.optLong("ts");
                    // Replacement needs a strictly newer timestamp: existing ts 10 and new ts 12
                    // replaces the entry and records it in the increment, while equal timestamps
                    // keep the existing entry.
                    if (setTs > currentTs) {
                        jsonObjectExisted.put(k, valueSet);
                        incrementObj.put(k, valueSet);
                    }
                }
            }

            list.add(jsonObjectExisted.toString());
            list.add(incrementObj.toString());

        } catch (JSONException e) {
            RLog.e(TAG, "mergeJson " + e.toString());
            // A parse error returns null instead of a list, so callers must check before reading
            // the two elements.
            return null;
        }
        return list;
    }

}
