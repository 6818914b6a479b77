// Stand-in for the office API's report, task, meeting and sign-record endpoints (part of the
// stand-in server; see StandInServer).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import static standin.ContactsEndpoints.page;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Tables (newest first): reports (author u_id, type 1-4, receiver_list of {receiver_id, receiver_name,
 * receiver_head_img, is_read}), tasks (u_id gives, executer_id does), meetings (u_id organises,
 * members are invited), signs (type 1 attendance / 3 field; receivers see field sign-ins).
 */
class ReportEndpoints {

    static void register(final StandInServer s) {
        // type is the source (0 mine or received, 1 mine, 2 received, 3 received and unread);
        // navigation the report type (0 any); keywords is found in the title or content.
        s.on("getworkreportlist", req -> {
            String me = req.get("user_id"), source = req.get("type"), kind = req.get("navigation"), key = req.get("keywords");
            return page(rows(s, "reports", r -> {
                JSONObject mine = receiver(r, me);
                boolean sent = me.equals(r.getString("u_id"));
                boolean shown = source.equals("1") ? sent : source.equals("2") ? mine != null
                        : source.equals("3") ? mine != null && mine.getIntValue("is_read") == 0 : sent || mine != null;
                return shown && ("0".equals(kind) || kind.equals(r.getString("type")))
                        && (r.getString("title").contains(key) || r.getString("content").contains(key));
            }), req);
        });
        // A receiver who opens the report has read it.
        s.on("getworkreportdetail", req -> {
            JSONObject report = s.find("reports", "report_id", req.get("id"));
            if (report == null) {
                return fail(1, "汇报不存在");
            }
            JSONObject mine = receiver(report, req.get("user_id"));
            if (mine == null && !req.get("user_id").equals(report.getString("u_id"))) {
                return fail(1, "无权查看该汇报");
            }
            if (mine != null) {
                mine.put("is_read", 1);
            }
            return ok(report);
        });
        s.on("addworkreport", req -> {
            JSONArray people = JSON.parseArray(req.get("receiver_list"));
            int type = Integer.parseInt(req.get("type"));
            if (req.get("title").isEmpty() || req.get("content").isEmpty() || type < 1 || type > 4) {
                return fail(1, "标题、内容和类型不能为空");
            }
            if (people == null || people.isEmpty()) {
                return fail(1, "请选择接收人");
            }
            JSONObject report = new JSONObject();
            report.put("report_id", "r" + (s.table("reports").size() + 1));
            for (String field : new String[]{"u_id", "u_name", "title", "content"}) {
                report.put(field, req.get(field));
            }
            report.put("type", type);
            report.put("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            report.put("receiver_list", new JSONArray());
            addReceivers(s, report, people);
            s.table("reports").add(0, report);
            people.forEach(p -> MsgEndpoints.push(s, ((JSONObject) p).getString("user_id"), 5, report.getString("report_id"), report.getString("u_name") + "的汇报", report.getString("title")));
            return ok(report.getString("report_id"));
        });
        // Only the author changes the receivers; the people in receiver_list are added.
        s.on("modifyworkreceiver", req -> {
            JSONObject report = s.find("reports", "report_id", req.get("id"));
            if (report == null || !req.get("change_u_id").equals(report.getString("u_id"))) {
                return fail(1, "只有汇报人可以变更接收人");
            }
            addReceivers(s, report, JSON.parseArray(req.get("receiver_list")));
            JSONObject reply = ok(null);
            reply.put("msg", "变更成功");
            return reply;
        });
        s.on("gettasklist", req -> page(rows(s, "tasks", t -> taskOf(t, req.get("user_id"))), req));
        s.on("gettaskdetail", req -> {
            JSONObject task = s.find("tasks", "task_id", req.get("id"));
            return task != null && taskOf(task, req.get("user_id")) ? ok(task) : fail(1, "无权查看该任务");
        });
        // type 1: meetings I organise; 2: meetings I am invited to.
        s.on("getmeetinglist", req -> page(rows(s, "meetings", m -> ("1".equals(req.get("type"))
                ? req.get("user_id").equals(m.getString("u_id")) : m.getJSONArray("members").contains(req.get("user_id")))
                && m.getString("title").contains(req.get("keywords"))), req));
        s.on("getmeetingdetail", req -> {
            JSONObject meeting = s.find("meetings", "id", req.get("id"));
            return meeting != null && meetingOf(meeting, req.get("user_id")) ? ok(meeting) : fail(1, "无权查看该会议");
        });
        // source_type 3 is a meeting.
        s.on("cangetdetail", req -> {
            if (!"3".equals(req.get("source_type"))) {
                return fail(1, "不支持的类型");
            }
            JSONObject meeting = s.find("meetings", "id", req.get("source_id"));
            JSONObject can = new JSONObject();
            can.put("can", meeting != null && meetingOf(meeting, req.get("user_id")));
            JSONObject reply = ok(can);
            reply.put("msg", can.getBooleanValue("can") ? "ok" : "您无权查看该会议");
            return reply;
        });
        // type 1: my attendance records; 2: all my records; 3: field sign-ins sent to me.
        s.on("getsignlist", req -> {
            String me = req.get("user_id"), type = req.get("type");
            return page(rows(s, "signs", r -> "3".equals(type) ? r.getJSONArray("receivers").contains(me)
                    : me.equals(r.getString("u_id")) && ("2".equals(type) || r.getIntValue("type") == 1)), req);
        });
        s.on("getsigndetail", req -> {
            JSONObject sign = s.find("signs", "sign_id", req.get("id"));
            String me = req.get("user_id");
            return sign != null && (me.equals(sign.getString("u_id")) || sign.getJSONArray("receivers").contains(me))
                    ? ok(sign) : fail(1, "无权查看该签到");
        });
    }

    private static List<JSONObject> rows(StandInServer s, String table, Predicate<JSONObject> keep) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : s.table(table)) {
            if (keep.test((JSONObject) o)) {
                rows.add((JSONObject) o);
            }
        }
        return rows;
    }

    private static JSONObject receiver(JSONObject report, String userId) {
        for (Object o : report.getJSONArray("receiver_list")) {
            if (userId.equals(((JSONObject) o).getString("receiver_id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Adds the people ({user_id, user_name}) who are not receivers yet, unread. */
    private static void addReceivers(StandInServer s, JSONObject report, JSONArray people) {
        for (Object o : people) {
            JSONObject person = (JSONObject) o;
            String id = person.getString("user_id");
            if (receiver(report, id) == null) {
                JSONObject contact = s.find("contacts", "id", id);
                JSONObject r = new JSONObject();
                r.put("receiver_id", id);
                r.put("receiver_name", person.getString("user_name"));
                r.put("receiver_head_img", contact == null ? "" : contact.getString("avatar"));
                r.put("is_read", 0);
                report.getJSONArray("receiver_list").add(r);
            }
        }
    }

    private static boolean taskOf(JSONObject task, String userId) {
        return userId.equals(task.getString("u_id")) || userId.equals(task.getString("executer_id"));
    }

    private static boolean meetingOf(JSONObject meeting, String userId) {
        return userId.equals(meeting.getString("u_id")) || meeting.getJSONArray("members").contains(userId);
    }
}
