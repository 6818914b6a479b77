// Stand-in for the sign-in service (HttpUtils.getBaseUrl() + "sign/v1.1/..." and the timetable
// "courseinfo_weekCurriculum"), part of the stand-in server (see StandInServer). Tables: sign_people
// (teachers type "2", students type "1"), sign_academies, sign_majors, sign_classes, sign_rooms,
// sign_templates (courses and meetings), sign_launches (their sessions), sign_records (sign-ins:
// status "2" on time, "3" late, "1" on leave), sign_roster, sign_courseware, sign_term (current week).
// Replies: {"status":"00"|"01","errMsg","hasNext","data"}. Lists in fields are joined with "、".
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class SignEndpoints {
    private static final String NUM = "一二三四五六七八九十", DAYS = "一二三四五六日";

    static void register(final StandInServer s) {
        s.on("port_classSignLaunch", req -> {
            if (missing(req, "coursename", "teachercode", "weeks", "week", "classes", "roomcode")) {
                return err("请填写完整的签到信息");
            }
            JSONObject t = o("templateid", newId(s, "sign_templates", "templateid"), "kind", "course", "open", "1", "flash", "0");
            copy(req, t, "coursename", "teachercode", "weeks", "week", "classes", "classcodes", "studentsnos", "roomcode", "extra");
            s.table("sign_templates").add(t);
            launches(s, t, null);
            return ok("发起成功");
        });
        s.on("port_meetingSignLaunchOne", req -> meeting(s, req, false, false));
        s.on("port_meetingSignLaunch", req -> meeting(s, req, true, false));
        s.on("port_meetingSignUpdateOne", req -> meeting(s, req, false, true));
        s.on("port_meetingSignUpdate", req -> meeting(s, req, true, true));
        s.on("port_getMeetingInfo", req -> {
            JSONObject t = s.find("sign_templates", "templateid", req.get("templateid"));
            if (t == null) {
                return err("会议不存在");
            }
            JSONObject r = ok("");
            r.put("members", split(t.getString("members")).stream().map(c -> contact(s, c)).collect(Collectors.toList()));
            r.put("roomname", room(s, t.getString("roomcode")));
            copy(t, r, "theme", "meetingTime", "roomcode", "extra", "weeks", "week");
            return r;
        });
        s.on("port_getMeetingMembers", req -> {
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject p : rows(s, "sign_people", p -> "2".equals(p.getString("type")))) {
                JSONObject g = groups.stream().filter(x -> x.getString("name").equals(p.getString("dept"))).findFirst().orElse(null);
                if (g == null) {
                    groups.add(g = o("name", p.getString("dept"), "detail", new JSONArray()));
                }
                g.getJSONArray("detail").add(contact(s, p.getString("code")));
            }
            return data(groups);
        });
        s.on("port_getAcadys", req -> data(s.table("sign_academies")));
        s.on("port_getClasses", req -> data(rows(s, "sign_majors", m -> m.getString("adCode").equals(req.get("adCode"))).stream()
                .map(m -> o("code", m.getString("code"), "name", m.getString("name"), "detail",
                        rows(s, "sign_classes", c -> c.getString("major").equals(m.getString("code")))))
                .collect(Collectors.toList())));
        s.on("port_searchRoom", req -> page(req, rows(s, "sign_rooms", r -> r.getString("type").equals(req.get("type"))
                && r.getString("name").contains(req.get("name")))));
        s.on("port_getStudents", req -> page(req, people(s, "1", req.get("name"))));
        s.on("port_searchTeacher", req -> page(req, people(s, "2", req.get("name"))));
        s.on("port_myCourses", req -> {
            String me = req.get("usercode");
            return page(req, rows(s, "sign_templates", t -> "course".equals(t.getString("kind"))).stream()
                    .filter(t -> me.equals(t.getString("teachercode")) || !launchesOf(s, t, l -> me.equals(l.getString("teachercode"))).isEmpty())
                    .map(t -> mine(s, t, "coursename", "substitute", me.equals(t.getString("teachercode")) ? "0" : "1"))
                    .collect(Collectors.toList()));
        });
        s.on("port_myMeetings", req -> page(req, rows(s, "sign_templates", t -> "meeting".equals(t.getString("kind"))
                && req.get("usercode").equals(t.getString("promoter"))).stream()
                .map(t -> mine(s, t, "theme", "loop", t.getString("loop"), "meetingTime", t.getString("meetingTime")))
                .collect(Collectors.toList())));
        s.on("port_delete", req -> {
            JSONObject t = s.find("sign_templates", "templateid", req.get("templateid"));
            if (t == null) {
                return err("不存在");
            }
            s.table("sign_templates").remove(t);
            s.table("sign_launches").removeAll(launchesOf(s, t, l -> true));
            return ok("删除成功");
        });
        s.on("port_switchDeal", req -> {
            JSONObject t = s.find("sign_templates", "templateid", req.get("templateid"));
            if (t == null) {
                return err("不存在");
            }
            t.put("open", "1".equals(t.getString("open")) ? "0" : "1");
            return ok("操作成功");
        });
        s.on("port_courseList", req -> sessions(s, req, true));
        s.on("port_meetingList", req -> sessions(s, req, true));
        s.on("port_changeList", req -> sessions(s, req, false));
        s.on("port_courseDetail", req -> detail(s, req));
        s.on("port_meetingDetail", req -> detail(s, req));
        s.on("port_retroactive", req -> {
            JSONObject l = s.find("sign_launches", "launchid", req.get("launchid"));
            if (l == null || !expected(s, template(s, l)).contains(req.get("usercode")) || !"123".contains(req.get("status"))
                    || req.get("status").isEmpty()) {
                return err("补签失败");
            }
            JSONObject r = record(s, l, req.get("usercode"));
            if (r == null) {
                s.table("sign_records").add(r = o("launchid", l.getString("launchid"), "usercode", req.get("usercode")));
            }
            r.putAll(o("status", req.get("status"), "retro", "1", "mode", req.get("mode"),
                    "signtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            return ok("补签成功");
        });
        for (String kind : new String[]{"course", "meeting"}) {
            s.on("port_" + kind + (kind.equals("course") ? "OnTimeList" : "OntimeList"), req -> signers(s, req, "2", ""));
            s.on("port_" + kind + "LateList", req -> signers(s, req, "3", ""));
            s.on("port_" + kind + "Search", req -> signers(s, req, "23", req.get("name")));
        }
        s.on("port_substitute", req -> {
            JSONObject l = s.find("sign_launches", "launchid", req.get("launchid"));
            JSONObject p = s.find("sign_people", "code", req.get("teachercode"));
            if (l == null || p == null || !"2".equals(p.getString("type"))) {
                return err("设置失败");
            }
            l.put("teachercode", p.getString("code"));
            return ok("代课设置成功");
        });
        s.on("port_changeDetail", req -> {
            JSONObject l = s.find("sign_launches", "launchid", req.get("launchid"));
            if (l == null) {
                return err("课程不存在");
            }
            JSONObject t = template(s, l), r = ok("");
            copy(l, r, "weeks", "week", "classes", "roomcode", "extra");
            r.putAll(o("name", t.getString("coursename"), "roomname", room(s, l.getString("roomcode")),
                    "classinfos", join(split(t.getString("classcodes")).stream().map(c -> s.find("sign_classes", "code", c).getString("name"))),
                    "studentinfos", join(split(t.getString("studentsnos")).stream().map(c -> s.find("sign_people", "code", c).getString("name")))));
            return r;
        });
        s.on("port_change", req -> {
            JSONObject l = s.find("sign_launches", "launchid", req.get("launchid"));
            if (l == null || missing(req, "roomcode", "weeks", "week", "classes")) {
                return err("调课失败");
            }
            copy(req, l, "roomcode", "weeks", "week", "classes", "extra");
            return ok("调课成功");
        });
        s.on("courseinfo_weekCurriculum", req -> {
            String week = req.get("week").isEmpty() ? s.table("sign_term").getJSONObject(0).getString("week") : req.get("week");
            String teacher = req.get("teachercode"), student = req.get("studentno");
            List<JSONObject> courses = new ArrayList<>();
            for (JSONObject l : rows(s, "sign_launches", l -> split(l.getString("weeks")).contains("第" + week + "周"))) {
                JSONObject t = template(s, l);
                if ("course".equals(t.getString("kind")) && (teacher.isEmpty() ? expected(s, t).contains(student) : teacher.equals(l.getString("teachercode")))) {
                    List<String> periods = split(l.getString("classes"));
                    for (String day : split(l.getString("week"))) {
                        courses.add(o("week", String.valueOf(DAYS.indexOf(day.charAt(1)) + 1), "classroom", room(s, l.getString("roomcode")),
                                "courseName", t.getString("coursename"),
                                "classes", number(periods.get(0)) + "," + number(periods.get(periods.size() - 1))));
                    }
                }
            }
            return o("status", "true", "weeks", week, "courseinfoView", courses);
        });
        s.on("port_loadCourses", req -> data(rows(s, "sign_templates", t -> "course".equals(t.getString("kind"))
                && req.get("usercode").equals(t.getString("teachercode"))).stream()
                .map(t -> o("templateid", t.getString("templateid"), "coursename", t.getString("coursename"), "classdata",
                        split(t.getString("classcodes")).stream().map(c -> o("classcode", c, "classname",
                                s.find("sign_classes", "code", c).getString("name"))).collect(Collectors.toList())))
                .collect(Collectors.toList())));
        s.on("port_loadCourseMember", req -> data(rows(s, "sign_people", p -> split(req.get("classcodes")).contains(p.getString("classcode"))
                && (p.getString("name").contains(req.get("name")) || p.getString("code").contains(req.get("name")))).stream()
                .map(p -> {
                    JSONObject r = roster(s, req.get("templateid"), p.getString("code"));
                    return o("studentno", p.getString("code"), "studentname", p.getString("name"), "photo", p.getString("photo"),
                            "status", r == null ? 1 : r.getIntValue("status"));
                }).collect(Collectors.toList())));
        s.on("port_saveCourseMember", req -> {
            List<String> codes = split(req.get("studentsnos")), marks = split(req.get("isStastic"));
            if (codes.isEmpty() || codes.size() != marks.size()) {
                return err("保存失败");
            }
            for (int i = 0; i < codes.size(); i++) {
                JSONObject r = roster(s, req.get("templateid"), codes.get(i));
                if (r == null) {
                    s.table("sign_roster").add(r = o("templateid", req.get("templateid"), "studentno", codes.get(i)));
                }
                r.put("status", Integer.parseInt(marks.get(i)));
            }
            return ok("保存成功");
        });
        s.on("port_loadSignList", req -> page(req, rows(s, "sign_records", r -> r.getString("usercode").equals(req.get("usercode"))
                && s.find("sign_launches", "launchid", r.getString("launchid")) != null).stream()
                .sorted((a, b) -> b.getString("signtime").compareTo(a.getString("signtime")))
                .map(r -> {
                    JSONObject l = s.find("sign_launches", "launchid", r.getString("launchid")), t = template(s, l);
                    boolean course = "course".equals(t.getString("kind"));
                    return o("type", course ? "课程签到" : "会议签到", "isretroactive", "1".equals(r.getString("retro")) ? "1" : "0",
                            "signtime", r.getString("signtime"), "name", t.getString(course ? "coursename" : "theme"),
                            "address", room(s, l.getString("roomcode")),
                            "signstatus", Arrays.asList("请假", "准时", "迟到").get(Integer.parseInt(r.getString("status")) - 1));
                }).collect(Collectors.toList())));
        s.on("port_loadCourseware", req -> page(req, rows(s, "sign_templates", t -> "course".equals(t.getString("kind"))
                && (req.get("usercode").equals(t.getString("teachercode")) || expected(s, t).contains(req.get("usercode")))).stream()
                .map(t -> o("name", t.getString("coursename"), "cwdata", rows(s, "sign_courseware", f -> f.getString("templateid")
                        .equals(t.getString("templateid"))).stream().map(f -> o("name", f.getString("name"), "type", f.getString("type"),
                        "url", "sign/v1.1/port_downloadCourseware?id=" + f.getString("id"))).collect(Collectors.toList())))
                .filter(g -> !g.getJSONArray("cwdata").isEmpty()).collect(Collectors.toList())));
        s.on("port_downloadCourseware", req -> s.find("sign_courseware", "id", req.get("id")).getString("content")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Adds or (with templateid) replaces a single or weekly meeting and its sessions. */
    private static Object meeting(StandInServer s, StandInServer.Req req, boolean weekly, boolean update) {
        if (missing(req, "theme", "promoter", "members", "schedule", "roomcode") || weekly && missing(req, "weeks", "week")) {
            return err("请填写完整的会议信息");
        }
        JSONObject t = update ? s.find("sign_templates", "templateid", req.get("templateid")) : null;
        if (update && t == null) {
            return err("会议不存在");
        }
        if (t == null) {
            s.table("sign_templates").add(t = o("templateid", newId(s, "sign_templates", "templateid"), "kind", "meeting", "open", "1", "flash", "0"));
        }
        copy(req, t, "theme", "promoter", "members", "roomcode", "extra", "weeks", "week");
        t.putAll(o("loop", weekly ? "1" : "0", "meetingTime", req.get("schedule")));
        s.table("sign_launches").removeAll(launchesOf(s, t, l -> true));
        launches(s, t, weekly ? null : req.get("schedule"));
        return ok(update ? "修改成功" : "发起成功");
    }

    /** One session a week and weekday of the template (a single meeting: one at the given time). */
    private static void launches(StandInServer s, JSONObject t, String once) {
        List<String[]> slots = new ArrayList<>();
        if (once != null) {
            slots.add(new String[]{"", ""});
        } else {
            for (String w : split(t.getString("weeks"))) {
                for (String d : split(t.getString("week"))) {
                    slots.add(new String[]{w, d});
                }
            }
        }
        for (String[] slot : slots) {
            JSONObject l = o("launchid", newId(s, "sign_launches", "launchid"), "templateid", t.getString("templateid"),
                    "weeks", slot[0], "week", slot[1], "teachercode", t.getString(t.containsKey("promoter") ? "promoter" : "teachercode"));
            copy(t, l, "classes", "roomcode", "meetingTime", "extra");
            s.table("sign_launches").add(l);
        }
    }

    /** The sessions of a template with (counts) their attendance figures. */
    private static Object sessions(StandInServer s, StandInServer.Req req, boolean counts) {
        JSONObject t = s.find("sign_templates", "templateid", req.get("templateid"));
        if (t == null) {
            return err("不存在");
        }
        List<String> expected = expected(s, t);
        return page(req, launchesOf(s, t, l -> true).stream().map(l -> {
            JSONObject r = o("launchid", l.getString("launchid"), "theme", t.getString("theme"), "address", room(s, l.getString("roomcode")),
                    "meetingTime", when(l));
            copy(l, r, "weeks", "week", "classes");
            if (counts) {
                long actual = expected.stream().filter(c -> signed(s, l, c, "23")).count();
                r.putAll(o("expected", String.valueOf(expected.size()), "actual", String.valueOf(actual),
                        "notto", String.valueOf(expected.size() - actual)));
            }
            return r;
        }).collect(Collectors.toList()));
    }

    /** A session's details, the people who did not come (status "2" when on leave) and the counts. */
    private static Object detail(StandInServer s, StandInServer.Req req) {
        JSONObject l = s.find("sign_launches", "launchid", req.get("launchid"));
        if (l == null) {
            return err("不存在");
        }
        JSONObject t = template(s, l), r = ok("");
        boolean course = "course".equals(t.getString("kind"));
        String[] lines = course
                ? new String[]{"上课教师", name(s, l.getString("teachercode")), "课程名称", t.getString("coursename"), "课程周数", l.getString("weeks"),
                "课程星期", l.getString("week"), "课程时节", l.getString("classes"), "课程地址", room(s, l.getString("roomcode"))}
                : new String[]{"会议主题", t.getString("theme"), "发起人", name(s, t.getString("promoter")),
                "会议时间", when(l), "会议地址", room(s, l.getString("roomcode"))};
        List<JSONObject> detail = new ArrayList<>();
        for (int i = 0; i < lines.length; i += 2) {
            detail.add(o("paramname", lines[i], "paramvalue", lines[i + 1]));
        }
        List<String> expected = expected(s, t);
        long ontime = expected.stream().filter(c -> signed(s, l, c, "2")).count(), late = expected.stream().filter(c -> signed(s, l, c, "3")).count();
        r.putAll(o("detail", detail, "expected", "" + expected.size(), "ontime", "" + ontime, "late", "" + late,
                "actual", "" + (ontime + late), "notto", "" + (expected.size() - ontime - late),
                "nottodata", expected.stream().filter(c -> !signed(s, l, c, "23")).map(c -> {
                    JSONObject p = s.find("sign_people", "code", c);
                    return o("name", p.getString("name"), "photo", p.getString("photo"), "mobile", p.getString("mobile"),
                            "intro", p.getString(course ? "major" : "dept"), course ? "studenno" : "teacherno", c,
                            "status", signed(s, l, c, "1") ? "2" : "1");
                }).collect(Collectors.toList())));
        return r;
    }

    /** The people of a session with one of the statuses whose name contains the text, with their figures so far. */
    private static Object signers(StandInServer s, StandInServer.Req req, String statuses, String name) {
        JSONObject l = s.find("sign_launches", "launchid", req.get("launchid"));
        if (l == null) {
            return err("不存在");
        }
        JSONObject t = template(s, l);
        int now = Integer.parseInt(s.table("sign_term").getJSONObject(0).getString("week"));
        List<JSONObject> held = launchesOf(s, t, x -> x.getString("weeks").isEmpty() || split(x.getString("weeks")).stream()
                .anyMatch(w -> number(w) <= now));
        return page(req, expected(s, t).stream().filter(c -> signed(s, l, c, statuses) && name(s, c).contains(name)).map(c -> {
            JSONObject p = s.find("sign_people", "code", c);
            long ontime = held.stream().filter(x -> signed(s, x, c, "2")).count(), late = held.stream().filter(x -> signed(s, x, c, "3")).count();
            return o("name", p.getString("name"), "photo", p.getString("photo"), "dept", p.getString("dept"),
                    "signStatus", signed(s, l, c, "2") ? "1" : "2", "ontime", "" + ontime, "late", "" + late,
                    "notto", "" + (held.size() - ontime - late), "2".equals(p.getString("type")) ? "teacherno" : "studenno", c);
        }).collect(Collectors.toList()));
    }

    private static JSONObject mine(StandInServer s, JSONObject t, String nameField, Object... more) {
        JSONObject r = o(more);
        r.put("address", room(s, t.getString("roomcode")));
        copy(t, r, "templateid", nameField, "weeks", "week", "flash", "open");
        return r;
    }

    /** Who must sign a template's sessions: a course's classes and extra students, a meeting's members. */
    static List<String> expected(StandInServer s, JSONObject t) {
        if ("meeting".equals(t.getString("kind"))) {
            return split(t.getString("members"));
        }
        List<String> classes = split(t.getString("classcodes"));
        List<String> codes = rows(s, "sign_people", p -> classes.contains(p.getString("classcode"))).stream()
                .map(p -> p.getString("code")).collect(Collectors.toList());
        split(t.getString("studentsnos")).stream().filter(c -> !codes.contains(c)).forEach(codes::add);
        return codes;
    }

    private static boolean signed(StandInServer s, JSONObject l, String code, String statuses) {
        JSONObject r = record(s, l, code);
        return r != null && statuses.contains(r.getString("status"));
    }

    static JSONObject record(StandInServer s, JSONObject l, String code) {
        return rows(s, "sign_records", r -> r.getString("launchid").equals(l.getString("launchid")) && r.getString("usercode").equals(code))
                .stream().findFirst().orElse(null);
    }

    private static JSONObject roster(StandInServer s, String templateid, String code) {
        return rows(s, "sign_roster", r -> r.getString("templateid").equals(templateid) && r.getString("studentno").equals(code))
                .stream().findFirst().orElse(null);
    }

    static JSONObject template(StandInServer s, JSONObject l) {
        return s.find("sign_templates", "templateid", l.getString("templateid"));
    }

    private static List<JSONObject> launchesOf(StandInServer s, JSONObject t, Predicate<JSONObject> p) {
        return rows(s, "sign_launches", l -> l.getString("templateid").equals(t.getString("templateid")) && p.test(l));
    }

    private static List<JSONObject> people(StandInServer s, String type, String name) {
        return rows(s, "sign_people", p -> type.equals(p.getString("type")) && p.getString("name").contains(name)).stream()
                .map(p -> contact(s, p.getString("code"))).collect(Collectors.toList());
    }

    private static JSONObject contact(StandInServer s, String code) {
        JSONObject p = s.find("sign_people", "code", code);
        return o("code", code, "name", p.getString("name"), "photo", p.getString("photo"), "intro", p.getString("intro"),
                "major", p.getString("major") != null ? p.getString("major") : p.getString("dept"));
    }

    static String name(StandInServer s, String code) {
        JSONObject p = s.find("sign_people", "code", code);
        return p == null ? "" : p.getString("name");
    }

    static String room(StandInServer s, String code) {
        JSONObject r = s.find("sign_rooms", "code", code);
        return r == null ? "" : r.getString("name");
    }

    /** When a meeting session is: "第3周周三 14:00", or the date and time of a single meeting. */
    private static String when(JSONObject l) {
        return (l.getString("weeks") + l.getString("week") + " " + Objects.toString(l.getString("meetingTime"), "")).trim();
    }

    /** "第三节" → 3, "第12周" → 12. */
    private static int number(String label) {
        String n = label.substring(1, label.length() - 1);
        return n.matches("\\d+") ? Integer.parseInt(n) : NUM.indexOf(n) + 1;
    }

    static List<JSONObject> rows(StandInServer s, String table, Predicate<JSONObject> p) {
        return s.table(table).stream().map(x -> (JSONObject) x).filter(p).collect(Collectors.toList());
    }

    static String newId(StandInServer s, String table, String field) {
        return String.valueOf(s.table(table).stream().mapToInt(x -> ((JSONObject) x).getIntValue(field)).max().orElse(0) + 1);
    }

    /** A list field as the app sends it ("a、b、" or "a,b") as items. */
    private static List<String> split(String value) {
        return value == null ? new ArrayList<>() : Arrays.stream(value.split("[、,]")).map(String::trim).filter(x -> !x.isEmpty())
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private static String join(java.util.stream.Stream<String> items) {
        return items.collect(Collectors.joining("、"));
    }

    private static boolean missing(StandInServer.Req req, String... names) {
        return Arrays.stream(names).anyMatch(n -> split(req.get(n)).isEmpty());
    }

    /** Copies the fields, lists normalised ("、"-joined, no empty items). */
    private static void copy(Object from, JSONObject to, String... names) {
        for (String n : names) {
            String v = from instanceof JSONObject ? ((JSONObject) from).getString(n) : ((StandInServer.Req) from).params.get(n);
            if (v != null) {
                to.put(n, v.contains("、") ? join(split(v).stream()) : v);
            }
        }
    }

    static JSONObject o(Object... kv) {
        JSONObject r = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    static JSONObject ok(String msg) {
        return o("status", "00", "errMsg", msg);
    }

    static JSONObject err(String msg) {
        return o("status", "01", "errMsg", msg);
    }

    static JSONObject data(List<?> rows) {
        JSONObject r = ok("");
        r.putAll(o("hasNext", "0", "data", rows));
        return r;
    }

    /** One page of the rows (page from 1, pageSize) with hasNext "1" when more follow. */
    static JSONObject page(StandInServer.Req req, List<?> rows) {
        int page = req.get("page").isEmpty() ? 1 : Integer.parseInt(req.get("page"));
        int size = req.get("pageSize").isEmpty() ? 10 : Integer.parseInt(req.get("pageSize"));
        int from = Math.min(rows.size(), (page - 1) * size), to = Math.min(rows.size(), from + size);
        JSONObject r = data(rows.subList(from, to));
        r.put("hasNext", to < rows.size() ? "1" : "0");
        return r;
    }
}
