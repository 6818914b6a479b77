// Stand-in for the campus services (part of the stand-in server; see StandInServer):
// mob.school.example (wages, scores, timetable, points page) and mob.campus.example (campus card,
// library).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Replies carry "status": true beside their rows, or "status": false and a msg when nothing
 * matches. Tables: campus_wages (teachercode, wageTime yyyyMM, the wage fields), campus_cards
 * (userid, overage), campus_card_logs (userid, xfrq, xflx, xfje; newest first), campus_readers
 * (the library card jszh and its reader's fields), campus_loans (jszh, book, libraryTime,
 * alsoBookTime, returned), campus_scores (studentno, qdxn, qdxq, courseName, zhcj),
 * campus_courses (teachercode, studentnos, weeks "first-last", week = weekday 1-7, classes,
 * courseName, classroom), campus_term (week: this teaching week), campus_points (userid, time,
 * item, points).
 */
class CampusEndpoints {

    static final String SCHOOL = "mob.school.example/", CAMPUS = "mob.campus.example/";
    static final int PAGE = 10;

    static void register(final StandInServer s) {
        s.on(SCHOOL + "teacherWageInterface!getTeacherWage", req -> {
            List<JSONObject> wage = rows(s, "campus_wages", r -> r.getString("teachercode").equals(req.get("teachercode"))
                    && r.getString("wageTime").equals(req.get("wageTime")));
            return wage.isEmpty() ? none() : reply(true).fluentPutAll(wage.get(0));
        });
        s.on(CAMPUS + "yhEcardLogInterface", req -> {
            JSONObject card = s.find("campus_cards", "userid", req.get("userid"));
            List<JSONObject> logs = rows(s, "campus_card_logs", r -> r.getString("userid").equals(req.get("userid")));
            int page = Integer.parseInt(req.get("page")), pages = (logs.size() + PAGE - 1) / PAGE;
            if (card == null || page < 1 || page > pages) {
                return none();
            }
            return reply(true).fluentPut("overage", card.getString("overage")).fluentPut("page", "" + page)
                    .fluentPut("totalPage", "" + pages)
                    .fluentPut("YhEcardxfjlbs", logs.subList((page - 1) * PAGE, Math.min(logs.size(), page * PAGE)));
        });
        // The books still out, grouped by lending and due date; borrowTime counts every loan.
        s.on(CAMPUS + "bookBorrowInterface_getBookBorrowInfo", req -> {
            JSONObject reader = s.find("campus_readers", "jszh", req.get("jszh"));
            if (reader == null) {
                return none();
            }
            List<JSONObject> loans = rows(s, "campus_loans", r -> r.getString("jszh").equals(req.get("jszh")));
            Map<String, JSONObject> out = new LinkedHashMap<String, JSONObject>();
            int count = 0;
            for (JSONObject loan : loans) {
                if (!loan.getBooleanValue("returned")) {
                    count++;
                    out.computeIfAbsent(loan.getString("libraryTime") + loan.getString("alsoBookTime"), k -> new JSONObject()
                            .fluentPut("libraryTime", loan.getString("libraryTime")).fluentPut("alsoBookTime", loan.getString("alsoBookTime"))
                            .fluentPut("bookNames", new JSONArray())).getJSONArray("bookNames").add(loan.getString("book"));
                }
            }
            return reply(true).fluentPut("param", new JSONObject().fluentPutAll(reader).fluentPut("borrowTime", "" + loans.size())
                    .fluentPut("borrowBooksCount", "" + count).fluentPut("nowBorrowBook", out.values()));
        });
        // The semesters a student has scores in, oldest first.
        s.on(SCHOOL + "achivementInterfasce_semesterList", req -> {
            TreeMap<String, JSONObject> terms = new TreeMap<String, JSONObject>();
            for (JSONObject r : rows(s, "campus_scores", r -> r.getString("studentno").equals(req.get("studentno")))) {
                terms.put(r.getString("qdxn") + r.getString("qdxq"), new JSONObject().fluentPut("qdxn", r.getString("qdxn"))
                        .fluentPut("qdxq", r.getString("qdxq")));
            }
            return list(terms.values());
        });
        s.on(SCHOOL + "achivementInterfasce_achievementQuyery", req -> list(rows(s, "campus_scores", r ->
                r.getString("studentno").equals(req.get("studentno")) && r.getString("qdxn").equals(req.get("qdxn"))
                        && r.getString("qdxq").equals(req.get("qdxq")))));
        // A week's courses of a teacher or a student; without a week, this teaching week's.
        s.on(SCHOOL + "courseinfo_weekCurriculum", req -> {
            String teacher = req.get("teachercode"), student = req.get("studentno");
            if (s.find("users", "login_id", teacher) == null && s.find("students", "login_id", student) == null) {
                return reply(false).fluentPut("msg", "没有该用户的课表");
            }
            String week = req.get("week").isEmpty() ? s.table("campus_term").getJSONObject(0).getString("week") : req.get("week");
            int w = Integer.parseInt(week);
            List<JSONObject> courses = rows(s, "campus_courses", r -> {
                String[] weeks = r.getString("weeks").split("-");
                return Integer.parseInt(weeks[0]) <= w && w <= Integer.parseInt(weeks[1]) && (teacher.isEmpty()
                        ? Arrays.asList(r.getString("studentnos").split(",")).contains(student) : teacher.equals(r.getString("teachercode")));
            });
            return reply(true).fluentPut("weeks", week).fluentPut("CourseinfoView", courses);
        });
        // The points page the app shows in a web view: the total, then each entry.
        s.on(SCHOOL + "points!points", req -> {
            StringBuilder rows = new StringBuilder();
            int total = 0;
            for (JSONObject r : rows(s, "campus_points", r -> r.getString("userid").equals(req.get("u.userid")))) {
                total += r.getIntValue("points");
                rows.append("<tr><td>").append(r.getString("time")).append("</td><td>").append(r.getString("item"))
                        .append("</td><td>").append(r.getString("points")).append("</td></tr>");
            }
            return "<html><body><h3>我的积分：" + total + "</h3><table>" + rows + "</table></body></html>";
        });
    }

    private static List<JSONObject> rows(StandInServer s, String table, Predicate<JSONObject> match) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : s.table(table)) {
            if (match.test((JSONObject) o)) {
                rows.add((JSONObject) o);
            }
        }
        return rows;
    }

    private static JSONObject reply(boolean status) {
        return new JSONObject().fluentPut("status", status);
    }

    private static JSONObject none() {
        return reply(false).fluentPut("msg", "没有数据");
    }

    private static JSONObject list(Collection<JSONObject> rows) {
        return rows.isEmpty() ? none() : reply(true).fluentPut("param", rows);
    }
}
