// Stand-in for the campus map services (part of the stand-in server; see StandInServer): the map
// service (URLUtil.rootURL: config, floor data, tiles, icons, search, departments, 3D categories,
// error reports) and the campus service's map calls (HttpUtils.getBaseUrl() + "service/...": posts,
// places, nearby lists, private letters).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static standin.StandInServer.fail;

/**
 * Replies carry "status": "true" or "false"; lists also "hasNext"/"hasnext" ("1" when another page
 * follows). Tables: map_zones (zoneid, the map's bounds, zooms, resolution and centre),
 * map_floors (dataKeys "ALL,zone,floor", name, region and the MapData items, see
 * com.zalmevex.mapview.cobject.MapData; a 3D area may carry its introduction in "content"),
 * map_points (search: id starting with the floor code, name, coordinate "[lon,lat]", content,
 * zoneid), map_orgs (departments: oid, pid "0" for a top one, name, icon, address, telephone,
 * coordinate, content, zoneid), map_categories (3D: zoneid, name, icon, geometry), map_places
 * (polygonid, name, lon, lat; rooms also floor, category, utilities, manager, tel), map_posts (id,
 * polygonid, type dynamic|activity, title, content, address, community, url, usercode, username,
 * posttime, clicks), map_courses / map_facilities (polygonid and their fields), map_users (userid,
 * username, gender, polygonid, head, info lines, accept 0 when letters are refused), map_messages
 * (id, sender, receiver, message, posttime, read) and map_errors (the reports).
 */
class MapEndpoints {

    static void register(final StandInServer s) {
        registerClassrooms(s);
        s.on("map_getMapConfig", req -> {
            JSONObject zone = s.find("map_zones", "zoneid", req.get("zoneid"));
            return zone == null ? status(false) : status(true).fluentPutAll(zone);
        });
        // The floors under each asked key (a key "ALL,1000" gives its floors, a full key one floor).
        s.on("appMap_getMapData", req -> {
            JSONArray floors = new JSONArray();
            for (String key : req.get("keys").split(";")) {
                floors.addAll(rows(s, "map_floors", r -> r.getString("dataKeys").equals(key)
                        || r.getString("dataKeys").startsWith(key + ",")));
            }
            JSONObject zone = s.find("map_zones", "zoneid", req.get("keys").split(",")[1]);
            return new JSONObject().fluentPut("name", zone == null ? req.get("keys") : zone.getString("name")).fluentPut("floors", floors);
        });
        // Tiles (data/<zone>/mobile/<level>/<x>/<y>.jpg): a plain checkerboard of the zone's map.
        for (int i = 0; i < 64; i++) {
            s.on(i + ".jpg", req -> s.find("map_zones", "zoneid", req.path.split("/")[2]) == null ? fail(404, "no map")
                    : png(req.path.hashCode() % 2 == 0 ? 0xd8e8c8 : 0xc8d8e8));
        }
        for (String icon : new String[]{"shop.png", "panorama.png", "dept.png", "dynamic.png"}) {
            s.on(icon, req -> png(0x2a7de1));
        }
        s.on("map_search", req -> status(true).fluentPut("result", rows(s, "map_points", r -> r.getString("zoneid").equals(req.get("zoneid"))
                && (r.getString("name").contains(req.get("keywords")) || String.valueOf(r.getString("content")).contains(req.get("keywords"))))));
        s.on("map_getParentDepartments", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject r : rows(s, "map_orgs", r -> "0".equals(r.getString("pid")) && r.getString("zoneid").equals(req.get("zoneid")))) {
                data.add(new JSONObject().fluentPut("pid", r.getString("oid")).fluentPut("parentDeptname", r.getString("name"))
                        .fluentPut("icon", r.getString("icon")));
            }
            return status(true).fluentPut("data", data);
        });
        s.on("map_getDepartmentsByPid", req -> {
            JSONArray depts = new JSONArray();
            for (JSONObject r : rows(s, "map_orgs", r -> req.get("oid").equals(r.getString("pid")))) {
                depts.add(new JSONObject().fluentPut("organizationid", r.getString("oid")));
            }
            return status(true).fluentPut("depts", depts);
        });
        s.on("map_getDepartmentById", req -> {
            JSONObject org = s.find("map_orgs", "oid", req.get("oid"));
            return org == null ? status(false) : status(true).fluentPutAll(org).fluentPut("gid", org.getString("oid"));
        });
        s.on("map3D_getCategoryAndPoints", req -> status(true).fluentPut("points",
                rows(s, "map_categories", r -> r.getString("zoneid").equals(req.get("zoneid")))));
        s.on("map3D_getTransparentPolygonById", req -> {
            for (JSONObject floor : rows(s, "map_floors", r -> true)) {
                for (Object o : floor.getJSONArray("polygons")) {
                    if (req.get("gid").equals(((JSONObject) o).getString("gid"))) {
                        return status(true).fluentPut("content", ((JSONObject) o).getString("content"));
                    }
                }
            }
            return status(false);
        });
        s.on("mapError_add", req -> {
            if (req.get("gid").isEmpty() || req.get("content").isEmpty()) {
                return status(false);
            }
            s.table("map_errors").add(new JSONObject(new LinkedHashMap<String, Object>(req.params)));
            return status(true);
        });

        // The rooms of a floor (polygonid = the floor code) that have posts.
        s.on("localBook!getPopup", req -> status(true).fluentPut("data", rows(s, "map_places", r -> req.get("polygonid").equals(r.getString("floor"))
                && s.find("map_posts", "polygonid", r.getString("polygonid")) != null)));
        s.on("localBook!list", req -> page(posts(s, req.get("polygonid"), req.get("type")), req));
        s.on("localBook!add", req -> {
            JSONObject user = s.find("map_users", "userid", req.get("usercode"));
            if (user == null || req.get("content").trim().isEmpty()) {
                return status(false).fluentPut("msg", user == null ? "请先登录" : "内容不能为空");
            }
            s.table("map_posts").add(new JSONObject().fluentPut("id", s.table("map_posts").size() + 1).fluentPut("type", "dynamic")
                    .fluentPut("polygonid", req.get("polygonid")).fluentPut("content", req.get("content"))
                    .fluentPut("usercode", user.getString("userid")).fluentPut("username", user.getString("username"))
                    .fluentPut("posttime", now()).fluentPut("clicks", 0));
            return status(true);
        });
        s.on("localBook!detail", req -> {
            JSONObject post = s.find("map_posts", "id", req.get("id"));
            if (post == null) {
                return status(false);
            }
            post.put("clicks", post.getIntValue("clicks") + 1);
            return status(true).fluentPut("data", post);
        });
        s.on("localBook!mydynamic", req -> {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject p : rows(s, "map_posts", r -> req.get("usercode").equals(r.getString("usercode")))) {
                JSONObject user = s.find("map_users", "userid", p.getString("usercode"));
                mine.add(new JSONObject().fluentPut("username", p.getString("username")).fluentPut("replycontent", p.getString("content"))
                        .fluentPut("replytime", p.getString("posttime")).fluentPut("head", user.getString("head"))
                        .fluentPut("topicid", p.getString("id")));
            }
            return page(mine, req);
        });
        s.on("mapBasedInfo!roomInfo", req -> {
            JSONObject room = s.find("map_places", "polygonid", req.get("polygonid"));
            return room == null ? status(false) : status(true).fluentPutAll(room).fluentPut("polygonname", room.getString("name"));
        });
        // A place's modules: its first posts and events, and what is near it.
        s.on("mapBasedInfo!init", req -> {
            String id = req.get("polygonid");
            JSONObject place = s.find("map_places", "polygonid", id);
            if (place == null) {
                return status(false);
            }
            int size = Integer.parseInt(req.get("pageSize"));
            JSONArray data = new JSONArray();
            for (String[] m : new String[][]{{"dynamic", "动态"}, {"activity", "活动"}}) {
                List<JSONObject> posts = posts(s, id, m[0]);
                data.add(module(m[0], m[1]).fluentPut("hasNext", posts.size() > size ? 1 : 0)
                        .fluentPut("childData", posts.subList(0, Math.min(size, posts.size()))));
            }
            JSONArray near = new JSONArray();
            near.add(new JSONObject().fluentPut("childData", near(s, "map_courses", id)));
            near.add(new JSONObject().fluentPut("data", near(s, "map_facilities", id)));
            near.add(new JSONObject().fluentPut("data", near(s, "map_users", id)));
            data.add(module("nearby", "周边").fluentPut("childData", near));
            return status(true).fluentPut("polygonname", place.getString("name")).fluentPut("data", data);
        });
        s.on("nearyby!courses", req -> page(near(s, "map_courses", req.get("polygonid")), req));
        s.on("nearyby!point", req -> page(near(s, "map_facilities", req.get("polygonid")), req));
        s.on("nearyby!users", req -> page(near(s, "map_users", req.get("polygonId")), req));

        s.on("userCenter!getUser", req -> {
            JSONObject user = s.find("map_users", "userid", req.get("usercode"));
            return user == null ? status(false) : status(true).fluentPut("head", user.getString("head")).fluentPut("data", user.getJSONArray("info"));
        });
        s.on("userCenter!getPrivilege", req -> {
            JSONObject user = s.find("map_users", "userid", req.get("usercode"));
            return user == null ? status(false) : status(true).fluentPut("accept", user.getIntValue("accept"));
        });
        s.on("message!send", req -> {
            JSONObject to = s.find("map_users", "userid", req.get("other"));
            if (to == null || to.getIntValue("accept") == 0 || req.get("content").isEmpty()) {
                return status(false);
            }
            s.table("map_messages").add(new JSONObject().fluentPut("id", s.table("map_messages").size() + 1)
                    .fluentPut("sender", req.get("usercode")).fluentPut("receiver", req.get("other"))
                    .fluentPut("message", req.get("content")).fluentPut("posttime", now()).fluentPut("read", false));
            return status(true);
        });
        // The last pageSize letters between the two, oldest first; the received ones become read.
        s.on("message!withSomeone", req -> {
            String me = req.get("usercode"), other = req.get("other");
            List<JSONObject> talk = rows(s, "map_messages", r -> me.equals(r.getString("sender")) && other.equals(r.getString("receiver"))
                    || other.equals(r.getString("sender")) && me.equals(r.getString("receiver")));
            int size = Integer.parseInt(req.get("pageSize"));
            for (JSONObject m : talk) {
                m.put("read", m.getBooleanValue("read") || me.equals(m.getString("receiver")));
            }
            return status(true).fluentPut("hasnext", talk.size() > size ? "1" : "0")
                    .fluentPut("messageid", talk.isEmpty() ? "" : talk.get(talk.size() - 1).getString("id"))
                    .fluentPut("data", talk.subList(Math.max(0, talk.size() - size), talk.size()));
        });
        // The people the user has letters with: the last letter and how many are unread.
        s.on("message!dynamic", req -> {
            String me = req.get("usercode");
            Map<String, JSONObject> talks = new LinkedHashMap<String, JSONObject>();
            for (JSONObject m : rows(s, "map_messages", r -> me.equals(r.getString("sender")) || me.equals(r.getString("receiver")))) {
                String other = me.equals(m.getString("sender")) ? m.getString("receiver") : m.getString("sender");
                JSONObject user = s.find("map_users", "userid", other);
                JSONObject talk = talks.computeIfAbsent(other, k -> new JSONObject().fluentPut("userid", k).fluentPut("unread", 0)
                        .fluentPut("username", user == null ? k : user.getString("username")).fluentPut("head", user == null ? "" : user.getString("head")));
                talk.fluentPut("message", m.getString("message")).fluentPut("posttime", m.getString("posttime")).fluentPut("sender", m.getString("sender"));
                if (me.equals(m.getString("receiver")) && !m.getBooleanValue("read")) {
                    talk.put("unread", talk.getIntValue("unread") + 1);
                }
            }
            return page(new ArrayList<JSONObject>(talks.values()), req);
        });
    }

    /** Free classrooms and courses to sit in (mob.school.example, campus.example): "status" true or false. */
    static void registerClassrooms(final StandInServer s) {
        s.on("freeClassroom!list", req -> {
            Map<String, JSONObject> buildings = new LinkedHashMap<String, JSONObject>();
            for (JSONObject room : rows(s, "map_classrooms", r -> true)) {
                buildings.computeIfAbsent(room.getString("buildname"), k -> new JSONObject().fluentPut("buildname", k)
                        .fluentPut("childData", new JSONArray())).getJSONArray("childData").add(room);
            }
            return found(new ArrayList<Object>(buildings.values()));
        });
        s.on("freeClassroom!search", req -> found(rows(s, "map_classrooms", r -> r.getString("classroomname").contains(req.get("keyword")))));
        // The weekday lessons no course holds in the room.
        s.on("freeClassroom!courseList", req -> {
            JSONArray free = new JSONArray();
            for (String week : new String[]{"周一", "周二", "周三", "周四", "周五"}) {
                for (String section : new String[]{"1-2节", "3-4节", "5-6节", "7-8节"}) {
                    if (rows(s, "map_room_courses", r -> r.getString("classroomcode").equals(req.get("roomcode"))
                            && week.equals(r.getString("week")) && section.equals(r.getString("section"))).isEmpty()) {
                        free.add(new JSONObject().fluentPut("week", week).fluentPut("section", section));
                    }
                }
            }
            return found(s.find("map_classrooms", "classroomcode", req.get("roomcode")) == null ? new JSONArray() : free);
        });
        s.on("rub!search", req -> found(rows(s, "map_attend_courses", r -> r.getString("coursename").contains(req.get("keyword"))
                || r.getString("teacher").contains(req.get("keyword")))));
    }

    private static JSONObject found(List<?> rows) {
        return new JSONObject().fluentPut("status", !rows.isEmpty()).fluentPut("data", rows);
    }

    private static JSONObject status(boolean ok) {
        return new JSONObject().fluentPut("status", ok ? "true" : "false");
    }

    private static JSONObject module(String enname, String name) {
        return new JSONObject().fluentPut("display", 1).fluentPut("enname", enname).fluentPut("name", name).fluentPut("icon", "");
    }

    static List<JSONObject> rows(StandInServer s, String table, Predicate<JSONObject> match) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : s.table(table)) {
            if (match.test((JSONObject) o)) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    /** A place's posts of a type, newest first. */
    private static List<JSONObject> posts(StandInServer s, String polygonid, String type) {
        List<JSONObject> out = rows(s, "map_posts", r -> polygonid.equals(r.getString("polygonid")) && type.equals(r.getString("type")));
        out.sort((a, b) -> b.getIntValue("id") - a.getIntValue("id"));
        return out;
    }

    private static List<JSONObject> near(StandInServer s, String table, String polygonid) {
        return rows(s, table, r -> polygonid.equals(r.getString("polygonid")));
    }

    private static JSONObject page(List<JSONObject> rows, StandInServer.Req req) {
        int page = Integer.parseInt(req.get("page")), size = Integer.parseInt(req.get("pageSize"));
        String more = rows.size() > page * size ? "1" : "0";
        return status(true).fluentPut("hasNext", more).fluentPut("hasnext", more)
                .fluentPut("data", rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A small picture of one colour (tiles and icons). */
    static byte[] png(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 16, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
