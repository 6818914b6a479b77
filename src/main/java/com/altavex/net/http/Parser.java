/*
 * Every method first parses the raw reply string with fastjson through parse, which turns
 * malformed JSON into null instead of throwing. Callers then read the envelope's code, msg or data
 * from the parsed object, getting -1, null, false or an empty list when the reply cannot be read.
 */
package com.altavex.net.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the office API's envelope {"code","msg","data"} (code 0 is success), and the campus
 * services' replies, which carry "status": true (or "true") beside their rows.
 */
public class Parser {

    private static JSONObject parse(String json) {
        try {
            return JSON.parseObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getErrorCode(ResponseInfo<String> responseInfo) {
        JSONObject obj = responseInfo == null ? null : parse(responseInfo.result);
        // A missing reply, unreadable JSON or an absent code all give -1, so isSuccess is true
        // only for a real code 0.
        return obj == null || !obj.containsKey("code") ? -1 : obj.getIntValue("code");
    }

    public static boolean isSuccess(ResponseInfo<String> responseInfo) {
        return getErrorCode(responseInfo) == 0;
    }

    public static boolean isSuccessfull(ResponseInfo<String> responseInfo) {
        JSONObject obj = responseInfo == null ? null : parse(responseInfo.result);
        // getBooleanValue reads both true and "true" as true, and an absent status gives false.
        return obj != null && obj.getBooleanValue("status");
    }

    public static String getMsg(String json) {
        JSONObject obj = parse(json);
        return obj == null ? null : obj.getString("msg");
    }

    public static <T> T toDataEntity(ResponseInfo<String> responseInfo, Class<T> clazz) {
        JSONObject obj = parse(responseInfo.result);
        return obj == null ? null : obj.getObject("data", clazz);
    }

    public static <T> List<T> toListEntity(ResponseInfo<String> responseInfo, Class<T> clazz) {
        JSONObject obj = parse(responseInfo.result);
        String data = obj == null ? null : obj.getString("data");
        // Absent data gives a new empty list rather than null.
        return data == null ? new ArrayList<T>() : JSON.parseArray(data, clazz);
    }

    public static <T> RespEntity<T> toRespEntity(ResponseInfo<String> responseInfo, Class<T> clazz) {
        RespEntity<T> entity = new RespEntity<T>();
        JSONObject obj = parse(responseInfo.result);
        if (obj != null) {
            // When the reply cannot be parsed, the entity keeps its default code -1 with null msg
            // and data.
            entity.setCode(obj.containsKey("code") ? obj.getIntValue("code") : -1);
            entity.setMsg(obj.getString("msg"));
            entity.setData(obj.getObject("data", clazz));
        }
        return entity;
    }
}
