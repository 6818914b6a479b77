// Stand-in for the thematic (monitor) map service (part of the stand-in server; see StandInServer):
// URLUtil.rootURL + "zhuantitu/app/...": points by floor, the points list, point details, field
// definitions and the legend.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replies carry "status": "true" or "false" ("false" also when the secret does not match the
 * request). Tables: monitor_categories (categoryid, mid of the menu, name, icon, columns: the field
 * definitions columnName, columnCnname, columnType, isRequired, isShow) and monitor_points (pointid,
 * categoryid, floorid: the zone then the floor, "..00" outdoors; building, name, coordinate
 * [lon,lat], ip, nvr and the fields the columns name).
 */
class MonitorEndpoints {

    static void register(final StandInServer s) {
        // The category icons (zhuantitu/<icon>): a plain square of a colour of its own.
        for (Object o : s.table("monitor_categories")) {
            String icon = ((JSONObject) o).getString("icon");
            s.on(icon, req -> MapEndpoints.png(icon.hashCode() & 0xffffff));
        }
        // The points of a menu on a floor.
        s.on("point_list", req -> {
            if (StartEndpoints.secretUser(req, req.get("floorid") + req.get("mid")) == null) {
                return status(false);
            }
            JSONArray data = new JSONArray();
            for (JSONObject p : points(s, req.get("mid"))) {
                if (req.get("floorid").equals(p.getString("floorid"))) {
                    data.add(p);
                }
            }
            return status(true).fluentPut("data", data);
        });
        // The points of a menu in a zone, grouped by building.
        s.on("location_loadPoint", req -> {
            if (StartEndpoints.secretUser(req, req.get("mid") + req.get("zoneid")) == null) {
                return status(false);
            }
            Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
            for (JSONObject p : points(s, req.get("mid"))) {
                if (p.getString("floorid").startsWith(req.get("zoneid"))) {
                    groups.computeIfAbsent(p.getString("building"), b -> new JSONArray())
                            .add(new JSONObject().fluentPut("name", p.getString("name")).fluentPut("pointid", p.getString("pointid")));
                }
            }
            JSONArray data = new JSONArray();
            for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
                data.add(new JSONObject().fluentPut("name", g.getKey()).fluentPut("child", g.getValue()));
            }
            return status(true).fluentPut("data", data);
        });
        s.on("point_detial", req -> {
            JSONObject p = s.find("monitor_points", "pointid", req.get("id"));
            return p == null || StartEndpoints.secretUser(req, req.get("id")) == null ? status(false) : status(true).fluentPutAll(p);
        });
        s.on("clumnDefine_loadByCid", req -> {
            JSONObject c = s.find("monitor_categories", "categoryid", req.get("id"));
            return c == null || StartEndpoints.secretUser(req, req.get("id")) == null ? status(false)
                    : status(true).fluentPut("data", c.getJSONArray("columns"));
        });
        s.on("pointCategory_loadByMenuid", req -> {
            if (StartEndpoints.secretUser(req, req.get("mid")) == null) {
                return status(false);
            }
            JSONArray data = new JSONArray();
            for (Object o : s.table("monitor_categories")) {
                if (req.get("mid").equals(((JSONObject) o).getString("mid"))) {
                    data.add(o);
                }
            }
            return status(true).fluentPut("data", data);
        });
    }

    /** The points of a menu's categories, each with its category's icon. */
    private static List<JSONObject> points(StandInServer s, String mid) {
        List<JSONObject> points = new ArrayList<JSONObject>();
        for (Object o : s.table("monitor_points")) {
            JSONObject c = s.find("monitor_categories", "categoryid", ((JSONObject) o).getString("categoryid"));
            if (c != null && mid.equals(c.getString("mid"))) {
                points.add(new JSONObject().fluentPutAll((JSONObject) o).fluentPut("icon", c.getString("icon")));
            }
        }
        return points;
    }

    private static JSONObject status(boolean ok) {
        return new JSONObject().fluentPut("status", String.valueOf(ok));
    }
}
