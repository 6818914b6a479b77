package com.altavex.net.http;

import java.util.HashMap;
import java.util.Map;

/**
 * The office API's addresses: each key the code passes maps to a path under the base URL, with
 * the query that its callers fill in order (String.format). The base URL and the upload service are
 * settings; their defaults are placeholder hosts.
 */
public class UrlUtils {

    private static String baseUrl = "http://oa.campus.example/v1/app/";
    private static String uploadUrl = "http://upload.campus.example/upload/";
    private static String appId = "campus_office";
    private static String uploadUserId = "oa";
    private static String uploadSecret = "oa_upload";

    private static final Map<String, String> QUERIES = new HashMap<String, String>();

    static {
        QUERIES.put("getdefaltApproves", "user_id=%s&page=%s&limit=%s");
        // The list screen passes its status menu's value sixth and its type menu's value seventh.
        QUERIES.put("getApproves", "user_id=%s&page=%s&limit=%s&keywords=%s&navigation=%s&status=%s&type=%s");
        QUERIES.put("getspeaklist", "speak_id=%s&speak_type=%s");
        QUERIES.put("getApprovesdetail", "audit_id=%s&user_id=%s");
        QUERIES.put("getassociatelist", "page=%s&limit=%s&u_id=%s&keywords=%s&type=%s");
        QUERIES.put("getuserinformation", "user_id=%s");
        QUERIES.put("getnoticedetail", "id=%s&user_id=%s");
        QUERIES.put("confirmnotice", "user_id=%s&id=%s");
        QUERIES.put("getnoticelist", "page=%s&limit=%s&user_id=%s&keywords=%s");
        QUERIES.put("getfavourite", "user_id=%s&page=%s&limit=%s");
        QUERIES.put("getstucontacts", "org_id=%s&keywords=%s");
        QUERIES.put("get_address_user", "page=%s&limit=%s&code=%s&depth=%s&u_id=%s&only=%s");
        QUERIES.put("getworkreportlist", "page=%s&limit=%s&user_id=%s&type=%s&navigation=%s&keywords=%s");
        QUERIES.put("getmeetinglist", "page=%s&limit=%s&user_id=%s&type=%s&keywords=%s");
        QUERIES.put("getsignlist", "user_id=%s&page=%s&limit=%s&type=%s");
        QUERIES.put("getworkreportdetail", "id=%s&user_id=%s");
        QUERIES.put("gettasklist", "page=%s&limit=%s&user_id=%s");
        QUERIES.put("gettaskdetail", "id=%s&user_id=%s");
        QUERIES.put("getmeetingdetail", "id=%s&user_id=%s");
        QUERIES.put("getsigndetail", "id=%s&user_id=%s");
        QUERIES.put("getappointments", "page=%s&limit=%s&user_id=%s&type=%s&keywords=%s&status=%s&source=%s");
        // The list screen passes its type menu's value fourth and its status menu's value sixth.
        QUERIES.put("getAppointment", "page=%s&limit=%s&user_id=%s&type=%s&keywords=%s&status=%s&navigation=%s");
        QUERIES.put("getAppointmentdetail", "id=%s&user_id=%s");
        QUERIES.put("getabnormalexit", "user_id=%s");
        QUERIES.put("getavailableaccount", "user_id=%s");
        QUERIES.put("getaccountstatus", "user_id=%s");
        QUERIES.put("getvideoexit", "user_id=%s");
    }

    public static String getUrl(String key, Object... args) {
        String query = QUERIES.get(key);
        if (query == null) {
            return baseUrl + key;
        }
        String url = baseUrl + key + "?" + query;
        return args.length == 0 ? url : String.format(url, args);
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getAppID() {
        return appId;
    }

    public static String getUploadUrl() {
        return uploadUrl + "image";
    }

    public static String getUploadFileUrl() {
        return uploadUrl + "file";
    }

    public static String getUploadUserId() {
        return uploadUserId;
    }

    public static String getUploadSecret() {
        return uploadSecret;
    }
}
