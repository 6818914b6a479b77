// Stand-in for the office API's approval endpoints: lists, detail and every action on a request,
// following, the notice posted after a notice approval, supplements and item chats (part of the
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

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Works on the approvals table that the request forms fill (ApprovalEndpoints): each request has
 * u_id (the requester), status (0 pending, 10 agreed, 20 refused, 30 cancelled) and the approver
 * chain audit_person_list, whose first step at status 0 is the one waiting; a step ends at 10
 * (agreed), 20 (refused) or 40 (passed on to next_executer_name). Other tables: concerns (source_id,
 * source_type, u_id: who follows what; approvals are source_type 20, notice approvals 10), speaks
 * (speak_id, speak_type, u_id, u_name, content, created_time: an item's chat; approvals are
 * speak_type 2) and notices (what addnotice posted). Supplements are kept on the request; its
 * related approvals are the form's audit_related_list.
 */
class ApprovalListEndpoints {

    static void register(final StandInServer s) {
        s.on("getdefaltApproves", req -> page(s, req, a -> related(s, a, req.get("user_id"))));
        // navigation: 0 all mine, 1 waiting for me, 2 sent by me, 3 dealt with by me, 4 followed;
        // type: the kind (0 all); status: 0 all, 1 pending, 2 agreed, 3 refused, 4 cancelled.
        s.on("getApproves", req -> {
            String user = req.get("user_id"), type = req.get("type"), keywords = req.get("keywords");
            int navigation = Integer.parseInt(req.get("navigation")), status = Integer.parseInt(req.get("status"));
            return page(s, req, a -> {
                JSONObject step = waiting(a);
                boolean from = navigation == 0 ? related(s, a, user)
                        : navigation == 1 ? step != null && user.equals(step.getString("executer_id"))
                        : navigation == 2 ? user.equals(a.getString("u_id"))
                        : navigation == 3 ? steps(a).stream().anyMatch(p -> user.equals(((JSONObject) p).getString("executer_id"))
                                && ((JSONObject) p).getIntValue("status") != 0)
                        : following(s, a, user);
                String text = a.getString("audit_no") + a.getString("audit_type_name") + a.getString("audit_content") + a.getString("u_name");
                return from && text.contains(keywords) && ("0".equals(type) || type.equals(a.getString("audit_type_id")))
                        && (status == 0 || a.getIntValue("status") == new int[]{0, 0, 10, 20, 30}[status]);
            });
        });
        s.on("gethomepagereadstatus", req -> {
            JSONObject data = new JSONObject();
            data.put("has_tobe_operated", s.table("approvals").stream().anyMatch(o -> {
                JSONObject step = waiting((JSONObject) o);
                return step != null && req.get("user_id").equals(step.getString("executer_id"));
            }));
            return ok(data);
        });
        s.on("getApprovesdetail", req -> {
            JSONObject a = s.find("approvals", "audit_id", req.get("audit_id"));
            if (a == null) {
                return fail(305, "该审批不存在或已被删除");
            }
            String user = req.get("user_id");
            JSONObject step = waiting(a);
            boolean mine = user.equals(a.getString("u_id")), pending = a.getIntValue("status") == 0;
            boolean untouched = steps(a).stream().allMatch(p -> ((JSONObject) p).getIntValue("status") == 0);
            boolean myTurn = step != null && user.equals(step.getString("executer_id"));
            JSONObject d = (JSONObject) a.clone();
            d.put("is_concern", following(s, a, user));
            d.put("can_operation", myTurn);
            d.put("can_operation_leave", myTurn);
            d.put("can_cancel_by_myself", mine && pending && untouched);
            d.put("can_turn_next_audit_person", mine && step != null && !untouched);
            d.put("comm_count", s.table("speaks").stream().filter(o -> isSpeak(o, a.getString("audit_id"), "2")).count());
            JSONArray related = new JSONArray();
            for (Object o : list(a, "audit_related_list")) {
                JSONObject r = (JSONObject) o, item = new JSONObject();
                item.put("audit_rela_id", r.getString("audit_rela_id"));
                item.put("audit_type_name", r.getString("type_name"));
                item.put("audit_content", r.getString("content"));
                related.add(item);
            }
            d.put("related_list", related);
            d.put("attachment_list", list(a, "attachment_list"));
            d.put("audit_title", a.get("title"));
            // a notice's receivers and departments as the notice form sent them ([] for the "" it sends for none)
            d.put("audit_receiver_list", list(a, "audit_receiver_list"));
            d.put("audit_receiver_org_list", list(a, "audit_receiver_org_list"));
            d.put("supplement_list", list(a, "supplement_list"));
            return ok(d);
        });
        s.on("agreeApprove", req -> act(s, req, (a, step) -> {
            end(step, 10, req.get("audit_content"));
            addStep(a, step, req.get("next_executer_id"), req.get("next_executer_name"));
            if (waiting(a) == null) {
                a.put("status", 10);
            }
            return "审批成功";
        }));
        s.on("disagreeapprove", req -> act(s, req, (a, step) -> {
            end(step, 20, req.get("audit_content"));
            a.put("status", 20);
            return "审批成功";
        }));
        s.on("nextauditperson", req -> act(s, req, (a, step) -> {
            end(step, 40, req.get("audit_content"));
            step.put("next_executer_name", req.get("next_executer_name"));
            addStep(a, step, req.get("next_executer_id"), req.get("next_executer_name"));
            return "转审批成功";
        }));
        s.on("auditcancel", req -> {
            JSONObject a = s.find("approvals", "audit_id", req.get("audit_id"));
            if (a == null || !req.get("u_id").equals(a.getString("u_id")) || a.getIntValue("status") != 0
                    || steps(a).stream().anyMatch(p -> ((JSONObject) p).getIntValue("status") != 0)) {
                return fail(1, "该审批已在处理中，不能取消");
            }
            a.put("status", 30);
            return done("取消成功");
        });
        // The requester puts someone else in the waiting approver's place.
        s.on("alterperson", req -> {
            JSONObject a = s.find("approvals", "audit_id", req.get("audit_id"));
            JSONObject step = a == null ? null : waiting(a);
            if (step == null || !req.get("u_id").equals(a.getString("u_id"))) {
                return fail(1, "不能更换审批人");
            }
            step.put("executer_id", req.get("next_executer_id"));
            step.put("executer_name", req.get("next_executer_name"));
            return done("更换审批人成功");
        });
        // Follows the item, or stops following it if the user already does.
        s.on("addconcern", req -> {
            Predicate<Object> same = o -> req.get("source_id").equals(((JSONObject) o).getString("source_id"))
                    && req.get("source_type").equals(((JSONObject) o).getString("source_type"))
                    && req.get("u_id").equals(((JSONObject) o).getString("u_id"));
            if (!s.table("concerns").removeIf(same)) {
                s.table("concerns").add(row(req, "source_id", "source_type", "u_id"));
            }
            return ok(null);
        });
        s.on("addnotice", req -> {
            JSONObject notice = row(req, "u_id", "u_name", "title", "content", "important_level", "is_confirm");
            for (String key : new String[]{"notice_receiver_list", "notice_org_list", "attachment_list"}) {
                notice.put(key, JSON.parseArray(req.get(key)));
            }
            notice.put("notice_id", String.valueOf(s.table("notices").size() + 1));
            notice.put("created_time", now());
            s.table("notices").add(notice);
            MsgEndpoints.pushNotice(s, notice, notice.getJSONArray("notice_receiver_list"), notice.getJSONArray("notice_org_list"));
            return done("发布成功");
        });
        s.on("addsupplement", req -> {
            JSONObject a = s.find("approvals", "audit_id", req.get("audit_id"));
            if (a == null) {
                return fail(1, "该审批不存在");
            }
            JSONObject supplement = row(req, "content");
            supplement.put("created_time", now());
            JSONArray supplements = list(a, "supplement_list");
            supplements.add(supplement);
            a.put("supplement_list", supplements);
            return done("补充成功");
        });
        s.on("getspeaklist", req -> {
            JSONArray rows = new JSONArray();
            s.table("speaks").stream().filter(o -> isSpeak(o, req.get("speak_id"), req.get("speak_type"))).forEach(rows::add);
            return ok(rows);
        });
        s.on("addspeak", req -> {
            JSONObject speak = row(req, "speak_id", "speak_type", "u_id", "u_name", "content");
            speak.put("created_time", now());
            s.table("speaks").add(speak);
            return ok(null);
        });
    }

    interface Action {
        String apply(JSONObject approval, JSONObject step);
    }

    /** An approver's action: only the one the request waits for may take it. */
    private static Object act(StandInServer s, StandInServer.Req req, Action action) {
        JSONObject a = s.find("approvals", "audit_id", req.get("audit_id"));
        JSONObject step = a == null ? null : waiting(a);
        if (step == null || !req.get("u_id").equals(step.getString("executer_id"))) {
            return fail(1, "该审批不需要您处理");
        }
        return done(action.apply(a, step));
    }

    private static void end(JSONObject step, int status, String content) {
        step.put("status", status);
        step.put("audit_content", content);
        step.put("audit_time", now());
    }

    /** Puts a new waiting step right after the given one (none when id is empty). */
    private static void addStep(JSONObject a, JSONObject after, String id, String name) {
        if (!id.isEmpty()) {
            JSONObject step = new JSONObject();
            step.put("executer_id", id);
            step.put("executer_name", name);
            step.put("status", 0);
            steps(a).add(steps(a).indexOf(after) + 1, step);
        }
    }

    private static JSONArray steps(JSONObject a) {
        return list(a, "audit_person_list");
    }

    private static JSONArray list(JSONObject a, String key) {
        JSONArray rows = a.getJSONArray(key);
        return rows == null ? new JSONArray() : rows;
    }

    /** The step the request waits for, or null when it waits for no one. */
    private static JSONObject waiting(JSONObject a) {
        if (a.getIntValue("status") != 0) {
            return null;
        }
        for (Object o : steps(a)) {
            if (((JSONObject) o).getIntValue("status") == 0) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static boolean following(StandInServer s, JSONObject a, String user) {
        String type = "26".equals(a.getString("audit_type_id")) ? "10" : "20";
        return s.table("concerns").stream().anyMatch(o -> a.getString("audit_id").equals(((JSONObject) o).getString("source_id"))
                && type.equals(((JSONObject) o).getString("source_type")) && user.equals(((JSONObject) o).getString("u_id")));
    }

    /** The user sent it, is one of its approvers or follows it. */
    private static boolean related(StandInServer s, JSONObject a, String user) {
        return user.equals(a.getString("u_id")) || following(s, a, user)
                || steps(a).stream().anyMatch(p -> user.equals(((JSONObject) p).getString("executer_id")));
    }

    private static boolean isSpeak(Object o, String id, String type) {
        return id.equals(((JSONObject) o).getString("speak_id")) && type.equals(((JSONObject) o).getString("speak_type"));
    }

    /** The requests that match, newest first, as list rows: the page asked for and has_next_page. */
    private static Object page(StandInServer s, StandInServer.Req req, Predicate<JSONObject> match) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : s.table("approvals")) {
            JSONObject a = (JSONObject) o;
            if (match.test(a)) {
                JSONObject item = new JSONObject();
                for (String key : new String[]{"audit_id", "audit_type_id", "audit_type_name", "audit_content", "u_name", "created_time", "status"}) {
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
    }

    private static JSONObject row(StandInServer.Req req, String... keys) {
        JSONObject row = new JSONObject();
        for (String key : keys) {
            row.put(key, req.get(key));
        }
        return row;
    }

    private static JSONObject done(String msg) {
        JSONObject reply = ok(null);
        reply.put("msg", msg);
        return reply;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
