// Stand-in for the office API's appointment endpoints: bookings of meeting rooms, venues and
// equipment, their approval and handling (part of the stand-in server; see StandInServer).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static standin.ContactsEndpoints.page;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Table appointments (newest first): id, type_id (0 meeting room, 1 venue, 2 rehearsal hall /
 * equipment), u_id and user_name (who booked), the form's fields, template [{key, value}], status
 * (0 in approval, 10 agreed, 20 refused, 30 cancelled, 50 voided, 60 awaiting handling, 70 handled),
 * read_by {user: time} and auditer_list, the chain of steps {user_id, user_name, statu, content,
 * audit_time}: an approver's step waits at statu 0, a handler's at 60; the first waiting step is
 * the one the booking waits for. A school leader (org 001008010) is the last approver of a meeting
 * room and names its handler. Also read: concerns (source_type 60) and speaks (speak_type 6), kept by
 * the approval endpoints; hastens is this area's record of reminders.
 */
class AppointmentEndpoints {

    static void register(final StandInServer s) {
        // navigation (source): -1 any of mine, 1 waiting for me, 2 booked by me, 3 dealt with by me, 4 followed.
        s.on("getAppointment", req -> list(s, req, req.get("navigation")));
        s.on("getappointments", req -> list(s, req, req.get("source")));
        s.on("getAppointmentdetail", req -> {
            JSONObject a = s.find("appointments", "id", req.get("id"));
            String me = req.get("user_id");
            if (a == null) {
                return fail(1, "该预约不存在");
            }
            JSONObject step = waiting(a), d = (JSONObject) a.clone();
            boolean mine = me.equals(a.getString("u_id")), myTurn = step != null && me.equals(step.getString("user_id"));
            boolean approver = myTurn && step.getIntValue("statu") == 0;
            boolean untouched = steps(a).stream().allMatch(p -> ((JSONObject) p).getIntValue("statu") == 0);
            JSONObject contact = approver ? s.find("contacts", "id", me) : null;
            d.put("created_id", a.getString("u_id"));
            d.put("can_operation", approver ? 1 : 0);
            d.put("is_endporsen", contact != null && contact.getString("org_code").startsWith("001008010") ? 1 : 0);
            d.put("can_transact", myTurn && step.getIntValue("statu") == 60);
            d.put("can_cancel", mine && step != null && untouched ? 1 : 0);
            d.put("can_turn", mine && step != null && !untouched && step.getIntValue("statu") == 0 ? 1 : 0);
            d.put("can_invalid", mine && Arrays.asList(10, 60, 70).contains(a.getIntValue("status")) ? 1 : 0);
            d.put("is_concern", following(s, a, me));
            readBy(a).put(me, now());
            return ok(d);
        });
        s.on("addappointment", req -> {
            String from = req.get("begin_time"), to = req.get("end_time"), place = req.get("place");
            if (place.isEmpty() || from.isEmpty() || from.compareTo(to) >= 0 || req.get("next_user_id").isEmpty()) {
                return fail(1, "请填写地点、使用时间和审批人");
            }
            for (Object o : s.table("appointments")) {
                JSONObject b = (JSONObject) o;
                if (place.equals(b.getString("place")) && Arrays.asList(0, 10, 60, 70).contains(b.getIntValue("status"))
                        && from.compareTo(b.getString("end_time")) < 0 && b.getString("begin_time").compareTo(to) < 0) {
                    return fail(2, "该时段已被预约");
                }
            }
            JSONObject a = new JSONObject(), user = s.find("users", "user_id", req.get("user_id"));
            for (String key : new String[]{"apply_object", "place", "begin_time", "end_time", "contact_phone", "content", "user_name"}) {
                a.put(key, req.get(key));
            }
            a.put("id", "a" + (s.table("appointments").size() + 1));
            a.put("type_id", Integer.parseInt(req.get("type_id")));
            a.put("u_id", req.get("user_id"));
            a.put("avatar", user == null ? "" : user.getString("head_img"));
            a.put("template", JSON.parseArray(req.get("template")));
            a.put("status", 0);
            a.put("created_time", now().substring(0, 16));
            a.put("auditer_list", new JSONArray());
            addStep(a, null, req.get("next_user_id"), req.get("next_user_name"), 0);
            s.table("appointments").add(0, a);
            MsgEndpoints.push(s, req.get("next_user_id"), 6, a.getString("id"), a.getString("user_name") + "的预约", a.getString("place") + " " + from);
            return ok(a.getString("id"));
        });
        // Agreeing: with a handler named (can_transact) the booking waits for handling; with a next
        // approver it waits for them; with no one it is agreed. At a handler's step it is handled.
        s.on("getappointagree", req -> act(s, req, 0, (a, step) -> {
            String next = req.get("next_user_id");
            boolean handler = "true".equals(req.get("can_transact"));
            if (step.getIntValue("statu") == 60) {
                end(a, step, 70, 70, req.get("content"));
            } else if (handler && next.isEmpty()) {
                return "请选择办理人";
            } else {
                end(a, step, 10, next.isEmpty() ? 10 : handler ? 60 : 0, req.get("content"));
                addStep(a, step, next, req.get("next_user_name"), handler ? 60 : 0);
            }
            return null;
        }));
        s.on("getappointdisagree", req -> act(s, req, 0, (a, step) -> {
            end(a, step, 20, 20, req.get("content"));
            return null;
        }));
        // The waiting approver passes the booking on to someone else.
        s.on("getturnnextappointmentauditer", req -> act(s, req, 0, (a, step) -> {
            if (step.getIntValue("statu") != 0 || req.get("next_user_id").isEmpty()) {
                return "请选择下一个审批人";
            }
            end(a, step, 40, 0, req.get("content"));
            addStep(a, step, req.get("next_user_id"), req.get("next_user_name"), 0);
            return null;
        }));
        // The one who booked puts someone else in the waiting approver's place.
        s.on("gettransferappointment", req -> act(s, req, 1, (a, step) -> {
            if (step.getIntValue("statu") != 0 || req.get("next_user_id").isEmpty()) {
                return "请选择下一个审批人";
            }
            step.put("user_id", req.get("next_user_id"));
            step.put("user_name", req.get("next_user_name"));
            return null;
        }));
        // Cancelled by the one who booked while no one has acted on it.
        s.on("getappointcancel", req -> act(s, req, 1, (a, step) -> {
            if (!steps(a).stream().allMatch(p -> ((JSONObject) p).getIntValue("statu") == 0)) {
                return "该预约已在审批中，不能取消";
            }
            end(a, step, 30, 30, req.get("content"));
            return null;
        }));
        // Voided by the one who booked once it was agreed.
        s.on("cancelapponint", req -> {
            JSONObject a = s.find("appointments", "id", req.get("appointment_id"));
            if (a == null || !req.get("user_id").equals(a.getString("u_id"))
                    || !Arrays.asList(10, 60, 70).contains(a.getIntValue("status"))) {
                return fail(1, "该预约不能作废");
            }
            JSONObject step = waiting(a);
            if (step != null) {
                step.put("statu", 50);
            }
            a.put("status", 50);
            a.put("invalid_content", req.get("content"));
            return ok(null);
        });
        // The one who booked reminds the people the booking waits for.
        s.on("hasten_appointment", req -> {
            JSONObject a = s.find("appointments", "id", req.get("audit_id")), step = a == null ? null : waiting(a);
            if (step == null || !req.get("u_id").equals(a.getString("u_id"))) {
                return fail(1, "该预约无需催办");
            }
            for (Object o : JSON.parseArray(req.get("audit_person_list"))) {
                JSONObject person = (JSONObject) o, hasten = new JSONObject();
                if (!step.getString("user_id").equals(person.getString("executer_id"))) {
                    return fail(1, "该审批人无需催办");
                }
                hasten.put("appointment_id", a.getString("id"));
                hasten.put("executer_id", person.getString("executer_id"));
                hasten.put("u_id", req.get("u_id"));
                hasten.put("created_time", now());
                s.table("hastens").add(hasten);
            }
            return ok(null);
        });
    }

    interface Action {
        /** Changes the booking; returns the reason it can't, or null. */
        String apply(JSONObject appointment, JSONObject step);
    }

    /** An action on a booking that waits for someone: by that person (who 0) or by the one who booked (1). */
    private static Object act(StandInServer s, StandInServer.Req req, int who, Action action) {
        JSONObject a = s.find("appointments", "id", req.get("appointment_id"));
        JSONObject step = a == null ? null : waiting(a);
        String actor = step == null ? null : who == 0 ? step.getString("user_id") : a.getString("u_id");
        if (!req.get("user_id").equals(actor)) {
            return fail(1, "该预约不需要您处理");
        }
        String refused = action.apply(a, step);
        return refused == null ? ok(null) : fail(1, refused);
    }

    /** Ends the step with its status; the booking takes the given one (0 leaves it as it is). */
    private static void end(JSONObject a, JSONObject step, int statu, int status, String content) {
        step.put("statu", statu);
        step.put("content", content);
        step.put("audit_time", now());
        if (status != 0) {
            a.put("status", status);
        }
    }

    /** Puts a new waiting step (0 approver, 60 handler) right after the given one; none when id is empty. */
    private static void addStep(JSONObject a, JSONObject after, String id, String name, int statu) {
        if (!id.isEmpty()) {
            JSONObject step = new JSONObject();
            step.put("user_id", id);
            step.put("user_name", name);
            step.put("statu", statu);
            steps(a).add(steps(a).indexOf(after) + 1, step);
        }
    }

    /** When each user last opened the booking. */
    private static JSONObject readBy(JSONObject a) {
        if (a.getJSONObject("read_by") == null) {
            a.put("read_by", new JSONObject());
        }
        return a.getJSONObject("read_by");
    }

    private static JSONArray steps(JSONObject a) {
        return a.getJSONArray("auditer_list");
    }

    /** The step the booking waits for, or null. */
    private static JSONObject waiting(JSONObject a) {
        if (a.getIntValue("status") != 0 && a.getIntValue("status") != 60) {
            return null;
        }
        for (Object o : steps(a)) {
            int statu = ((JSONObject) o).getIntValue("statu");
            if (statu == 0 || statu == 60) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static boolean following(StandInServer s, JSONObject a, String user) {
        return s.table("concerns").stream().anyMatch(o -> a.getString("id").equals(((JSONObject) o).getString("source_id"))
                && "60".equals(((JSONObject) o).getString("source_type")) && user.equals(((JSONObject) o).getString("u_id")));
    }

    /** The bookings of the user that match the filters (-1, empty or null: any), as list rows. */
    private static Object list(StandInServer s, StandInServer.Req req, String source) {
        String me = req.get("user_id"), type = req.get("type"), status = req.get("status"), key = req.get("keywords");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : s.table("appointments")) {
            JSONObject a = (JSONObject) o, step = waiting(a);
            boolean mine = me.equals(a.getString("u_id")), follows = following(s, a, me);
            boolean waits = step != null && me.equals(step.getString("user_id"));
            boolean dealt = steps(a).stream().anyMatch(p -> me.equals(((JSONObject) p).getString("user_id"))
                    && !Arrays.asList(0, 60).contains(((JSONObject) p).getIntValue("statu")));
            boolean approver = steps(a).stream().anyMatch(p -> me.equals(((JSONObject) p).getString("user_id")));
            boolean shown = "1".equals(source) ? waits : "2".equals(source) ? mine : "3".equals(source) ? dealt
                    : "4".equals(source) ? follows : mine || approver || follows;
            String text = a.getString("place") + a.getString("content") + a.getString("apply_object") + a.getString("user_name");
            if (shown && text.contains(key) && any(type, a.getString("type_id")) && any(status, a.getString("status"))) {
                rows.add(row(s, a, me, step, follows));
            }
        }
        return page(rows, req);
    }

    private static boolean any(String filter, String value) {
        return filter.isEmpty() || "-1".equals(filter) || "null".equals(filter) || filter.equals(value);
    }

    private static JSONObject row(StandInServer s, JSONObject a, String me, JSONObject step, boolean follows) {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"id", "type_id", "avatar", "user_name", "content", "begin_time", "end_time", "place",
                "created_time", "status"}) {
            row.put(key, a.get(key));
        }
        JSONArray steps = steps(a);
        row.put("audit_user_name", step != null ? step.getString("user_name") : steps.getJSONObject(steps.size() - 1).getString("user_name"));
        String read = readBy(a).getString(me);
        List<Object> speaks = new ArrayList<Object>();
        s.table("speaks").stream().filter(o -> a.getString("id").equals(((JSONObject) o).getString("speak_id"))
                && "6".equals(((JSONObject) o).getString("speak_type"))).forEach(speaks::add);
        row.put("comm_count", speaks.size());
        row.put("comm_unread", speaks.stream().anyMatch(o -> !me.equals(((JSONObject) o).getString("u_id"))
                && (read == null || read.compareTo(((JSONObject) o).getString("created_time")) < 0)));
        row.put("is_read", read != null);
        row.put("is_concern", follows);
        return row;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
