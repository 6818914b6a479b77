// Stand-in for the welcome service (R.string.XY_URL) and the indoor-location servlet
// (LocationFileHelper.LOCALURL) (part of the stand-in server; see StandInServer).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Welcome service tables: welcome_points (reception points: campus, categoryid, category, title,
 * content, lonlat, doorlonlat), dorm_students (examCode, password, and the bed: stuCode, geom,
 * polygonid, dormRoomName, roomName, bedName), dorm_rooms (polygonid, roomImg, feeRule,
 * roomEquipmentInfo) and welcome_pages (page, campus, title, body). Its replies are
 * {"status":"true"|"false", "data"|"para", "errorMsg"}.
 * Location servlet tables: location_files (type beacon|wifi, name, time of the last upload, content:
 * the data file's JSON) and ap_locations (mac, key, longitude, latitude). Files and AP replies go
 * as an 8-byte little-endian length and the bytes.
 */
class WelcomeEndpoints {

    static void register(final StandInServer s) {
        s.on("appInfolist_info", req -> {
            Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();
            for (JSONObject point : rows(s, "welcome_points", "campus", req.get("campus"))) {
                if (req.get("categoryid").equals(point.getString("categoryid"))) {
                    JSONObject category = categories.get(point.getString("category"));
                    if (category == null) {
                        category = new JSONObject();
                        category.put("category", point.getString("category"));
                        category.put("info", new JSONArray());
                        categories.put(point.getString("category"), category);
                    }
                    category.getJSONArray("info").add(point);
                }
            }
            return reply("data", new ArrayList<JSONObject>(categories.values()));
        });
        s.on("studentinfo_login", req -> {
            JSONObject student = s.find("dorm_students", "examCode", req.get("examCode"));
            if (student == null) {
                return fail("考生号不存在");
            }
            if (!md5(student.getString("password")).equals(req.get("password"))) {
                return fail("密码错误");
            }
            JSONObject bed = (JSONObject) student.clone();
            bed.remove("password");
            return reply("para", bed);
        });
        s.on("bedroomBed_getBedDetail", req -> {
            JSONObject room = s.find("dorm_rooms", "polygonid", req.get("polygonid"));
            return room == null ? fail("没有该房间") : reply("para", room);
        });
        for (final String page : new String[]{"guide.html", "baodao.html", "tongxunlu.html"}) {
            s.on(page, req -> {
                for (JSONObject row : rows(s, "welcome_pages", "campus", req.get("campus"))) {
                    if (page.equals(row.getString("page"))) {
                        return "<html><head><meta charset=\"utf-8\"><title>" + row.getString("title") + "</title></head><body>"
                                + row.getString("body") + "</body></html>";
                    }
                }
                throw new IllegalArgumentException("no page " + page);
            });
        }
        s.on("LocationServlet", req -> location(s, req));
    }

    private static Object location(StandInServer s, StandInServer.Req req) throws Exception {
        String type = req.get("DataType"), name = req.get("FileName");
        switch (req.get("Action")) {
            case "ap": {
                JSONObject ap = s.find("ap_locations", "mac", req.get("Usermac"));
                JSONObject reply = new JSONObject();
                if (ap == null) {
                    reply.put("status", "failed");
                    reply.put("error", "-2");
                } else {
                    reply.putAll(ap);
                    reply.put("status", "sucessful");
                    reply.put("time", String.valueOf(System.currentTimeMillis()));
                }
                return withLength(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            case "check": { // the names of the files uploaded since the client's copy
                JSONObject local = JSON.parseObject(req.get("VersionInfo"));
                List<String> newer = new ArrayList<String>();
                for (JSONObject file : rows(s, "location_files", "type", type)) {
                    Long version = local.getLong(file.getString("name"));
                    if (version != null && file.getLongValue("time") > version) {
                        newer.add(file.getString("name"));
                    }
                }
                return String.join(";", newer);
            }
            case "download":
                if ("index".equals(name)) {
                    return withLength(index(s, type));
                }
                for (JSONObject file : rows(s, "location_files", "type", type)) {
                    if (name.equals(file.getString("name"))) {
                        return withLength(file.getJSONObject("content").toJSONString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                throw new IllegalArgumentException("no file " + name);
            case "upload": {
                for (JSONObject file : rows(s, "location_files", "type", type)) {
                    if (name.equals(file.getString("name"))) {
                        s.table("location_files").remove(file);
                    }
                }
                JSONObject file = new JSONObject();
                file.put("type", type);
                file.put("name", name);
                file.put("time", System.currentTimeMillis());
                file.put("content", JSON.parseObject(new String(req.files.get("file"), StandardCharsets.UTF_8)));
                s.table("location_files").add(file);
                return "ok";
            }
            default:
                throw new IllegalArgumentException("no action " + req.get("Action"));
        }
    }

    /** Beacon index: the serialized map of each group to its label; Wi-Fi index: the file names. */
    private static byte[] index(StandInServer s, String type) throws Exception {
        List<JSONObject> files = rows(s, "location_files", "type", type);
        if ("wifi".equals(type)) {
            JSONArray names = new JSONArray();
            for (JSONObject file : files) {
                names.add(file.getString("name"));
            }
            return names.toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        HashMap<String, int[]> index = new HashMap<String, int[]>();
        for (JSONObject file : files) {
            index.put(file.getString("name"), file.getJSONObject("content").getJSONArray("label").toJavaObject(int[].class));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(index);
        out.close();
        return bytes.toByteArray();
    }

    private static byte[] withLength(byte[] data) {
        return ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN).putLong(data.length).put(data).array();
    }

    private static List<JSONObject> rows(StandInServer s, String table, String field, String value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : s.table(table)) {
            if (value.equals(((JSONObject) o).getString(field))) {
                rows.add((JSONObject) o);
            }
        }
        return rows;
    }

    private static JSONObject reply(String field, Object value) {
        JSONObject reply = new JSONObject();
        reply.put("status", "true");
        reply.put(field, value);
        return reply;
    }

    private static JSONObject fail(String msg) {
        JSONObject reply = new JSONObject();
        reply.put("status", "false");
        reply.put("errorMsg", msg);
        return reply;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
