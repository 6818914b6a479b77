// Stand-in for the office API's address-book endpoints (part of the stand-in server; see StandInServer).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Tables: orgs (departments: id, code, name), contacts (people, with the org_code of their
 * department), favourites (user_id, f_user_id) and stucontacts (students, with org_id).
 */
class ContactsEndpoints {

    static void register(final StandInServer s) {
        s.on("getcontacts", req -> ok(s.table("orgs")));
        s.on("getfavourite", req -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (Object o : s.table("favourites")) {
                JSONObject fav = (JSONObject) o;
                JSONObject person = s.find("contacts", "id", fav.getString("f_user_id"));
                if (req.get("user_id").equals(fav.getString("user_id")) && person != null) {
                    rows.add(marked(s, person, req.get("user_id")));
                }
            }
            return page(rows, req);
        });
        // isdel is the contact's current flag: 0 adds the favourite, 1 removes it.
        s.on("addfavourite", req -> {
            String user = req.get("user_id"), friend = req.get("f_user_id");
            if (s.find("contacts", "id", friend) == null) {
                return fail(1, "联系人不存在");
            }
            s.table("favourites").removeIf(o -> isFavourite(o, user, friend));
            if ("0".equals(req.get("isdel"))) {
                JSONObject fav = new JSONObject();
                fav.put("user_id", user);
                fav.put("f_user_id", friend);
                s.table("favourites").add(fav);
            }
            return ok(null);
        });
        // The people of the departments whose code starts with code (the leader picker's fixed
        // URL, and a department's people). depth and only are not used.
        s.on("get_address_user", req -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (Object o : s.table("contacts")) {
                JSONObject person = (JSONObject) o;
                if (!req.get("code").isEmpty() && person.getString("org_code").startsWith(req.get("code"))) {
                    rows.add(marked(s, person, req.get("u_id")));
                }
            }
            return page(rows, req);
        });
        // A college's students whose name or number contains keywords (all of them when empty).
        s.on("getstucontacts", req -> {
            JSONArray rows = new JSONArray();
            for (Object o : s.table("stucontacts")) {
                JSONObject student = (JSONObject) o;
                String key = req.get("keywords");
                if (req.get("org_id").equals(student.getString("org_id"))
                        && (student.getString("student_name").contains(key) || student.getString("student_no").contains(key))) {
                    rows.add(student);
                }
            }
            return ok(rows);
        });
    }

    private static boolean isFavourite(Object row, String user, String friend) {
        JSONObject fav = (JSONObject) row;
        return user.equals(fav.getString("user_id")) && friend.equals(fav.getString("f_user_id"));
    }

    /** A copy of the person with is_collect set for the asking user. */
    private static JSONObject marked(StandInServer s, JSONObject person, String user) {
        JSONObject copy = new JSONObject(person);
        boolean fav = s.table("favourites").stream().anyMatch(o -> isFavourite(o, user, person.getString("id")));
        copy.put("is_collect", fav ? 1 : 0);
        return copy;
    }

    /** The page (from 1) of limit rows the request asks for, as {list, has_next_page}. */
    static Object page(List<JSONObject> rows, StandInServer.Req req) {
        int page = Integer.parseInt(req.get("page")), limit = Integer.parseInt(req.get("limit"));
        int from = Math.min(rows.size(), (page - 1) * limit), to = Math.min(rows.size(), from + limit);
        JSONObject data = new JSONObject();
        data.put("list", rows.subList(from, to));
        data.put("has_next_page", to < rows.size() ? 1 : 0);
        return ok(data);
    }
}
