// Stand-in for the office API's notice endpoints and the notices' attached files (part of the
// stand-in server; see StandInServer).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static standin.ContactsEndpoints.page;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Tables: notices (notice_id, u_id/u_name the publisher, title, content, created_time
 * yyyy-MM-dd HH:mm:ss, is_confirm 1 when a receipt is asked, notice_receiver_list of {receiver_id,
 * receiver_name, is_read, confirm_status}, notice_org_list of {org_id, org_code}: every member of
 * those departments receives it too, attachment_list); notice_files ({name, content}): each served
 * at any URL that ends in its name.
 */
class NoticeEndpoints {

    static void register(final StandInServer s) {
        for (Object o : s.table("notice_files")) {
            final byte[] content = ((JSONObject) o).getString("content").getBytes(StandardCharsets.UTF_8);
            s.on(((JSONObject) o).getString("name"), req -> content);
        }
        // The notices the user published or receives whose title or content has the keywords, newest first.
        s.on("getnoticelist", req -> {
            String me = req.get("user_id"), key = req.get("keywords");
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (Object o : s.table("notices")) {
                JSONObject n = (JSONObject) o;
                JSONObject mine = receiver(s, n, me);
                if ((mine != null || me.equals(n.getString("u_id")))
                        && (n.getString("title").contains(key) || n.getString("content").contains(key))) {
                    JSONObject row = new JSONObject();
                    for (String field : new String[]{"notice_id", "title", "content", "created_time"}) {
                        row.put(field, n.get(field));
                    }
                    row.put("is_read", mine == null ? 1 : mine.getIntValue("is_read"));
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> b.getString("created_time").compareTo(a.getString("created_time")));
            return page(rows, req);
        });
        // A receiver who opens it has read it; user_confirm 1 while they owe the receipt asked.
        s.on("getnoticedetail", req -> {
            JSONObject n = s.find("notices", "notice_id", req.get("id"));
            JSONObject mine = n == null ? null : receiver(s, n, req.get("user_id"));
            if (n == null || mine == null && !req.get("user_id").equals(n.getString("u_id"))) {
                return fail(1, "无权查看该通知");
            }
            JSONObject detail = (JSONObject) n.clone();
            detail.put("user_confirm", 0);
            if (mine != null) {
                mine.put("is_read", 1);
                detail.put("user_confirm", n.getIntValue("is_confirm") == 1 && mine.getIntValue("confirm_status") == 0 ? 1 : 0);
            }
            return ok(detail);
        });
        s.on("confirmnotice", req -> {
            JSONObject n = s.find("notices", "notice_id", req.get("id"));
            JSONObject mine = n == null ? null : receiver(s, n, req.get("user_id"));
            if (mine == null) {
                return fail(1, "您不是该通知的接收人");
            } else if (n.getIntValue("is_confirm") != 1) {
                return fail(1, "该通知无需回执");
            }
            mine.put("confirm_status", 1);
            mine.put("confirm_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return ok(null);
        });
        // The people, and the departments with their members, who are not receivers yet.
        s.on("addnoticereceiver", req -> {
            JSONObject n = s.find("notices", "notice_id", req.get("notice_id"));
            JSONArray people = JSON.parseArray(req.get("notice_receiver_list"));
            JSONArray orgs = JSON.parseArray(req.get("notice_org_list"));
            if (n == null) {
                return fail(1, "该通知不存在");
            } else if ((people == null || people.isEmpty()) && (orgs == null || orgs.isEmpty())) {
                return fail(1, "请选择接收人");
            }
            for (Object o : people == null ? new JSONArray() : people) {
                add(n, ((JSONObject) o).getString("receiver_id"), ((JSONObject) o).getString("receiver_name"));
            }
            for (Object o : orgs == null ? new JSONArray() : orgs) {
                JSONArray known = list(n, "notice_org_list");
                if (!known.contains(o)) {
                    known.add(o);
                }
                for (Object c : s.table("contacts")) {
                    if (((JSONObject) o).getString("org_code").equals(((JSONObject) c).getString("org_code"))) {
                        add(n, ((JSONObject) c).getString("id"), ((JSONObject) c).getString("name"));
                    }
                }
            }
            MsgEndpoints.pushNotice(s, n, people, orgs);
            return ok(null);
        });
    }

    /** The user's receiver entry; a member of a receiving department gets one when first asked. */
    private static JSONObject receiver(StandInServer s, JSONObject notice, String userId) {
        for (Object o : list(notice, "notice_receiver_list")) {
            if (userId.equals(((JSONObject) o).getString("receiver_id"))) {
                return (JSONObject) o;
            }
        }
        JSONObject person = s.find("contacts", "id", userId);
        for (Object o : list(notice, "notice_org_list")) {
            if (person != null && person.getString("org_code").equals(((JSONObject) o).getString("org_code"))) {
                return add(notice, userId, person.getString("name"));
            }
        }
        return null;
    }

    private static JSONObject add(JSONObject notice, String id, String name) {
        for (Object o : list(notice, "notice_receiver_list")) {
            if (id.equals(((JSONObject) o).getString("receiver_id"))) {
                return (JSONObject) o;
            }
        }
        JSONObject r = new JSONObject();
        r.put("receiver_id", id);
        r.put("receiver_name", name);
        r.put("is_read", 0);
        r.put("confirm_status", 0);
        list(notice, "notice_receiver_list").add(r);
        return r;
    }

    private static JSONArray list(JSONObject notice, String key) {
        if (notice.getJSONArray(key) == null) {
            notice.put(key, new JSONArray());
        }
        return notice.getJSONArray(key);
    }
}
