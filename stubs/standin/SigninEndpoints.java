// Stand-in for the sign-in side of the sign service (HttpUtils.getBaseUrl() + "sign/v1.1/..."), part
// of the stand-in server (see StandInServer): the schedule (sessions of the next 24 hours not yet
// closed), a room's sign-in points, the rooms open for sign-in near a position, the sign-in check,
// manual (mode 2) and automatic (mode 6) sign-in, attendance in and out. Tables: signin_times (a
// session's signTime, courseTime, endTime, "yyyy-MM-dd HH:mm": sign-in is open from signTime to
// endTime, on time until courseTime), signin_places (a room's floor, radius in metres and points
// {lon, lat}). Sign-ins go to sign_records (SignEndpoints) with recordid, mode, mac and, once
// signed out, outtime.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static standin.SignEndpoints.err;
import static standin.SignEndpoints.o;

class SigninEndpoints {

    static void register(final StandInServer s) {
        s.on("port_getSchedules", req -> {
            String day = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
            return SignEndpoints.data(mine(s, req.get("usercode")).stream()
                    .filter(l -> time(s, l, "endTime").compareTo(now()) >= 0 && time(s, l, "courseTime").compareTo(day) <= 0)
                    .map(l -> o("launchid", l.getString("launchid"), "course", title(s, l), "signTime", time(s, l, "signTime"),
                            "courseTime", time(s, l, "courseTime"))).collect(Collectors.toList()));
        });
        s.on("port_getBeacons", req -> {
            JSONObject l = s.find("sign_launches", "launchid", req.get("launchid"));
            JSONObject p = l == null ? null : s.find("signin_places", "roomcode", l.getString("roomcode"));
            return p == null ? err("没有签到点") : o("status", "00", "radius", p.get("radius"), "data", p.get("points"));
        });
        s.on("port_toSign", req -> {
            List<JSONObject> rooms = mine(s, req.get("usercode")).stream()
                    .filter(l -> open(s, l) && near(s, l, req.get("lonlat"), req.get("floor"))).map(l -> {
                        boolean course = course(s, l);
                        return o("launchid", l.getString("launchid"), "room", SignEndpoints.room(s, l.getString("roomcode")),
                                "promoterkey", course ? "上课教师" : "发起人", "promotervalue", SignEndpoints.name(s, l.getString("teachercode")),
                                "namekey", course ? "课程名称" : "会议主题", "namevalue", title(s, l));
                    }).collect(Collectors.toList());
            return rooms.isEmpty() ? err("当前位置附近无正在上课的教室") : SignEndpoints.page(req, rooms);
        });
        s.on("port_checkSign", req -> {
            JSONObject l = s.find("sign_launches", "launchid", req.get("launchid"));
            String me = req.get("usercode");
            if (l == null || !mine(s, me).contains(l)) {
                return err("您不在本次签到名单中");
            }
            boolean done = signedIn(s, l, me) != null;
            if (!done && !open(s, l)) {
                return err("不在签到时间内");
            }
            return o("status", done ? "04" : "00", "errMsg", "", "data", lines(s, l, me));
        });
        s.on("port_signin", req -> signIn(s, req));
        s.on("port_attendanceIn", req -> signIn(s, req));
        s.on("port_attendanceCheck", req -> {
            String me = req.get("usercode");
            JSONObject l = mine(s, me).stream().filter(x -> open(s, x) && near(s, x, req.get("lonlat"), "0")).findFirst().orElse(null);
            if (l == null) {
                return err("当前位置没有需要考勤的课程");
            }
            JSONObject r = signedIn(s, l, me);
            return o("status", "00", "errMsg", "", "signstatus", r == null ? "0" : r.containsKey("outtime") ? "2" : "1",
                    "signid", r == null ? l.getString("launchid") : r.getString("recordid"), "data", lines(s, l, me));
        });
        s.on("port_attendanceOut", req -> {
            JSONObject r = s.find("sign_records", "recordid", req.get("recordid"));
            if (r == null || !r.getString("usercode").equals(req.get("usercode")) || r.containsKey("outtime")) {
                return err(r != null && r.containsKey("outtime") ? "您已签离" : "没有签到记录");
            }
            r.put("outtime", now());
            return reply("签离成功", "签离时间", r.getString("outtime"));
        });
    }

    /** Signs the user in to the session (launchid) while it is open: on time until courseTime, then late. */
    private static Object signIn(StandInServer s, StandInServer.Req req) {
        JSONObject l = s.find("sign_launches", "launchid", req.get("launchid"));
        String me = req.get("usercode");
        if (l == null || !mine(s, me).contains(l)) {
            return err("您不在本次签到名单中");
        }
        if (signedIn(s, l, me) != null) {
            return err("您已签到,请勿重复签到");
        }
        if (!open(s, l)) {
            return err("不在签到时间内");
        }
        JSONObject r = SignEndpoints.record(s, l, me);
        if (r == null) {
            s.table("sign_records").add(r = o("launchid", l.getString("launchid"), "usercode", me));
        }
        String now = now();
        boolean late = now.compareTo(time(s, l, "courseTime")) > 0;
        r.putAll(o("recordid", SignEndpoints.newId(s, "sign_records", "recordid"), "status", late ? "3" : "2", "signtime", now,
                "retro", "0", "mode", req.get("mode"), "mac", req.get("mac")));
        return reply("签到成功", "签到时间", now, "签到状态", late ? "迟到" : "准时");
    }

    /** The user's sessions that have times: a course's students, a meeting's members. */
    private static List<JSONObject> mine(StandInServer s, String me) {
        return SignEndpoints.rows(s, "sign_launches", l -> s.find("signin_times", "launchid", l.getString("launchid")) != null
                && SignEndpoints.expected(s, SignEndpoints.template(s, l)).contains(me));
    }

    /** Open for sign-in: the course or meeting is switched on and now is between signTime and endTime. */
    private static boolean open(StandInServer s, JSONObject l) {
        String now = now();
        return "1".equals(SignEndpoints.template(s, l).getString("open")) && now.compareTo(time(s, l, "signTime")) >= 0
                && now.compareTo(time(s, l, "endTime")) <= 0;
    }

    /** Within the radius of one of the room's points ("lon,lat"), on its floor ("0": any floor). */
    private static boolean near(StandInServer s, JSONObject l, String lonlat, String floor) {
        JSONObject p = s.find("signin_places", "roomcode", l.getString("roomcode"));
        String[] at = lonlat.split(",");
        if (p == null || at.length != 2 || !("0".equals(floor) || p.getString("floor").equals(floor))) {
            return false;
        }
        double lon = Double.parseDouble(at[0]), lat = Double.parseDouble(at[1]);
        return p.getJSONArray("points").stream().map(x -> (JSONObject) x).anyMatch(x -> 6371000 * Math.toRadians(Math.hypot(
                x.getDoubleValue("lat") - lat, (x.getDoubleValue("lon") - lon) * Math.cos(Math.toRadians(lat)))) < p.getDoubleValue("radius"));
    }

    private static JSONObject signedIn(StandInServer s, JSONObject l, String me) {
        JSONObject r = SignEndpoints.record(s, l, me);
        return r != null && "23".contains(r.getString("status")) ? r : null;
    }

    /** The session's details and who is signing, as the sign screens list them. */
    private static List<JSONObject> lines(StandInServer s, JSONObject l, String me) {
        JSONObject t = SignEndpoints.template(s, l);
        String room = SignEndpoints.room(s, l.getString("roomcode")), who = SignEndpoints.name(s, me);
        String[] kv = course(s, l)
                ? new String[]{"上课教师", SignEndpoints.name(s, l.getString("teachercode")), "课程名称", t.getString("coursename"),
                "课程周数", l.getString("weeks"), "课程星期", l.getString("week"), "课程时节", l.getString("classes"), "课程地址", room,
                "学生", who, "学号", me}
                : new String[]{"会议主题", t.getString("theme"), "发起人", SignEndpoints.name(s, t.getString("promoter")),
                "会议时间", time(s, l, "courseTime"), "会议地址", room, "姓名", who, "工号", me};
        return pairs(kv);
    }

    private static JSONObject reply(String msg, String... kv) {
        return o("status", "00", "errMsg", msg, "data", pairs(kv));
    }

    private static List<JSONObject> pairs(String... kv) {
        return IntStream.range(0, kv.length / 2).mapToObj(i -> o("paramname", kv[2 * i], "paramvalue", kv[2 * i + 1]))
                .collect(Collectors.toList());
    }

    private static boolean course(StandInServer s, JSONObject l) {
        return "course".equals(SignEndpoints.template(s, l).getString("kind"));
    }

    private static String title(StandInServer s, JSONObject l) {
        JSONObject t = SignEndpoints.template(s, l);
        return t.getString(course(s, l) ? "coursename" : "theme");
    }

    private static String time(StandInServer s, JSONObject l, String field) {
        return s.find("signin_times", "launchid", l.getString("launchid")).getString(field);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
