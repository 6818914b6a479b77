// Stand-in for the office API's approval-request endpoints and for the upload service (part of the
// stand-in server; see StandInServer).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.altavex.net.http.UrlUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Tables: approvals, one row per request: audit_id, audit_no, audit_type_id, audit_type_name,
 * u_id and u_name (the requester), audit_content, status 0, created_time, audit_person_list (the
 * approver chain: executer then next executer, each {executer_id, executer_name, status 0}), and
 * every field the form sent (JSON ones parsed); uploads (name, ext, url, size).
 * An upload (upload.campus.example/upload/image or /file) must carry u = the upload user,
 * t = a time stamp and s = MD5("UserID=u&PSW=secret&Timestamp=t&ID=oa_pic" or "...ID=oa_file");
 * the file is kept and served at the URL the reply gives.
 */
class ApprovalEndpoints {

    private static final Map<String, String> TYPE_NAMES = new HashMap<String, String>();

    static {
        TYPE_NAMES.put("2", "请假单");
        TYPE_NAMES.put("4", "差旅单");
        TYPE_NAMES.put("24", "校级领导请假单");
        TYPE_NAMES.put("25", "处级领导请假单");
        TYPE_NAMES.put("26", "通知公告");
    }

    static void register(final StandInServer s) {
        s.on("image", req -> upload(s, req, "oa_pic"));
        s.on("file", req -> upload(s, req, "oa_file"));
        // The business-trip and absence requests, and the school- and division-level leader leaves.
        s.on("requestApprove", req -> request(s, req));
        s.on("upinfo", req -> request(s, req));
        s.on("upofficeinfo", req -> request(s, req));
        // The user's own requests of a type (0 = all) whose number, kind or content has keywords, newest first.
        s.on("getassociatelist", req -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (Object o : s.table("approvals")) {
                JSONObject a = (JSONObject) o;
                String text = a.getString("audit_no") + a.getString("audit_type_name") + a.getString("audit_content");
                if (req.get("u_id").equals(a.getString("u_id")) && text.contains(req.get("keywords"))
                        && ("0".equals(req.get("type")) || req.get("type").equals(a.getString("audit_type_id")))) {
                    JSONObject item = new JSONObject();
                    for (String key : new String[]{"audit_id", "audit_no", "audit_type_name", "audit_content", "created_time"}) {
                        item.put(key, a.get(key));
                    }
                    rows.add(0, item);
                }
            }
            int page = Integer.parseInt(req.get("page")), limit = Integer.parseInt(req.get("limit"));
            int from = Math.min(rows.size(), (page - 1) * limit), to = Math.min(rows.size(), from + limit);
            JSONObject data = new JSONObject();
            data.put("list", rows.subList(from, to));
            data.put("has_next_page", to < rows.size() ? 1 : 0);
            return ok(data);
        });
        // A user's profile from the address book, with their department.
        s.on("getuserinformation", req -> {
            JSONObject person = s.find("contacts", "id", req.get("user_id"));
            if (person == null) {
                return fail(1, "用户不存在");
            }
            JSONObject info = (JSONObject) person.clone();
            JSONObject org = new JSONObject();
            org.put("org_name", person.getString("department"));
            info.put("userOrgList", new JSONArray(java.util.Collections.<Object>singletonList(org)));
            return ok(info);
        });
    }

    private static Object upload(StandInServer s, StandInServer.Req req, String id) throws Exception {
        JSONObject reply = new JSONObject();
        String sign = String.format("UserID=%s&PSW=%s&Timestamp=%s&ID=%s", req.get("u"), UrlUtils.getUploadSecret(), req.get("t"), id);
        byte[] file = req.files.get("file");
        if (!UrlUtils.getUploadUserId().equals(req.get("u")) || !md5(sign).equals(req.get("s"))) {
            reply.put("state", 0);
            reply.put("msg", "签名错误");
        } else if (file == null) {
            reply.put("state", 0);
            reply.put("msg", "没有文件");
        } else {
            String name = req.fileNames.get("file");
            String ext = name.substring(name.lastIndexOf('.') + 1);
            String key = "upload_" + (s.table("uploads").size() + 1) + "." + ext;
            s.on(key, get -> file);
            reply.put("state", 1);
            reply.put("name", name.substring(0, name.lastIndexOf('.')));
            reply.put("ext", ext);
            reply.put("url", "http://upload.campus.example/files/" + key);
            reply.put("size", file.length);
            s.table("uploads").add(reply.clone());
            reply.put("msg", "上传成功");
        }
        return reply;
    }

    private static Object request(StandInServer s, StandInServer.Req req) {
        JSONObject person = JSON.parseObject(req.get("audit_person"));
        if (s.find("users", "user_id", req.get("u_id")) == null) {
            return fail(1, "用户不存在");
        } else if (person == null || s.find("contacts", "id", person.getString("executer_id")) == null) {
            return fail(1, "审批人不存在");
        }
        JSONObject row = new JSONObject();
        for (Map.Entry<String, String> field : req.params.entrySet()) {
            row.put(field.getKey(), json(field.getValue()));
        }
        row.keySet().removeAll(java.util.Arrays.asList("app_id", "timestamp", "sign"));
        int id = s.table("approvals").stream().mapToInt(o -> ((JSONObject) o).getIntValue("audit_id")).max().orElse(0) + 1;
        Date now = new Date();
        row.put("audit_id", String.valueOf(id));
        row.put("audit_no", new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", id));
        row.put("audit_type_name", TYPE_NAMES.get(req.get("audit_type_id")));
        row.put("audit_content", req.get("content"));
        row.put("status", 0);
        row.put("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        JSONArray chain = new JSONArray();
        for (String prefix : new String[]{"", "next_"}) {
            if (person.containsKey(prefix + "executer_id")) {
                JSONObject step = new JSONObject();
                step.put("executer_id", person.getString(prefix + "executer_id"));
                step.put("executer_name", person.getString(prefix + "executer_name"));
                step.put("status", 0);
                chain.add(step);
            }
        }
        row.put("audit_person_list", chain);
        s.table("approvals").add(row);
        MsgEndpoints.push(s, chain.getJSONObject(0).getString("executer_id"), 2, row.getString("audit_id"), row.getString("u_name") + "的" + row.getString("audit_type_name"), req.get("content"));
        JSONObject data = new JSONObject();
        data.put("audit_id", row.getString("audit_id"));
        return ok(data);
    }

    /** A field's JSON object or array, or its text. */
    private static Object json(String value) {
        try {
            return value.startsWith("{") || value.startsWith("[") ? JSON.parse(value) : value;
        } catch (RuntimeException e) {
            return value;
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
