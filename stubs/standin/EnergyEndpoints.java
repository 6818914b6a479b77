// Stand-in for the map service's energy calls (part of the stand-in server; see StandInServer):
// URLUtil.rootURL + "zhuantitu/app/energy_*". The meters on the 2D energy map come from the thematic
// map's point_list (MonitorEndpoints: the points of menu 304).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Tables: energy_meters (pointid, buildid, buildName, floorid "10001"+i, name, metertype 50107
 * electricity | 50205 water | 50101 flow, metertypeName, address, meterstatus, monitorTime, price) and energy_readings (pointid, date
 * "yyyy-MM-dd", value). Each call's secret is RequestBean's, read with the key that call's code
 * gives; it must sign the request's fields joined in the order that code joins them. Replies carry
 * "status" true or false; day lists come 10 a page (pageSize when given) with "totalPage".
 */
class EnergyEndpoints {

    /** Per call: the key, then the fields the secret signs, in order. */
    private static final String[][] CALLS = {
            {"energy_bulidTotalStatistics", "your_key", "buildid"},
            {"energy_bulidStatistics", "your_key", "buildid", "flishTime", "floorids", "metertype", "page", "startTime"},
            {"energy_bulidStatisticsDetail", "YOUR_KEY", "buildid", "datetime", "floorid", "metertype"},
            {"energy_meterDetail", "your_key", "id"},
            {"energy_meterStatistics", "YOUR_KEY", "flishTime", "id", "page", "pageSize", "startTime"},
    };

    static void register(final StandInServer s) {
        on(s, "energy_bulidTotalStatistics", req -> {
            List<JSONObject> meters = rows(s, "energy_meters", m -> m.getString("buildid").equals(req.get("buildid")));
            if (meters.isEmpty()) {
                return status(false).fluentPut("errorContent", "当前建筑暂无能耗设备");
            }
            String today = LocalDate.now().toString();
            JSONObject reply = status(true).fluentPut("electricunit", unit("50107")).fluentPut("waterunit", unit("50205"));
            String[][] periods = {{"today", today}, {"yesterday", LocalDate.now().minusDays(1).toString()},
                    {"month", today.substring(0, 7)}, {"year", today.substring(0, 4)}};
            for (String[] p : periods) {
                reply.put(p[0], new JSONArray().fluentAdd(new JSONObject()
                        .fluentPut("electricValue", num(sum(s, meters, "50107", d -> d.startsWith(p[1]))[0]))
                        .fluentPut("waterValue", num(sum(s, meters, "50205", d -> d.startsWith(p[1]))[0]))));
            }
            return reply;
        });
        on(s, "energy_bulidStatistics", req -> days(s, req, m -> m.getString("buildid").equals(req.get("buildid"))
                && m.getString("metertype").equals(req.get("metertype"))
                && ("," + req.get("floorids") + ",").contains("," + m.getString("floorid") + ",")));
        on(s, "energy_bulidStatisticsDetail", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject m : rows(s, "energy_meters", m -> m.getString("buildid").equals(req.get("buildid"))
                    && m.getString("floorid").equals(req.get("floorid")) && m.getString("metertype").equals(req.get("metertype")))) {
                double[] used = sum(s, list(m), req.get("metertype"), d -> d.equals(req.get("datetime")));
                if (used[0] > 0) {
                    data.add(new JSONObject().fluentPut("name", m.getString("name")).fluentPut("value", num(used[0]))
                            .fluentPut("unit", unit(req.get("metertype"))).fluentPut("totalPrice", num(used[1])));
                }
            }
            return status(true).fluentPut("data", data);
        });
        on(s, "energy_meterDetail", req -> {
            JSONObject m = s.find("energy_meters", "pointid", req.get("id"));
            return m == null ? status(false) : status(true).fluentPutAll(m);
        });
        on(s, "energy_meterStatistics", req -> days(s, req, m -> m.getString("pointid").equals(req.get("id"))));
    }

    /** Registers a call behind the check of its secret. */
    private static void on(StandInServer s, String name, StandInServer.Endpoint endpoint) {
        for (String[] call : CALLS) {
            if (call[0].equals(name)) {
                s.on(name, req -> {
                    StringBuilder signed = new StringBuilder();
                    for (int i = 2; i < call.length; i++) {
                        signed.append(req.get(call[i]));
                    }
                    return StartEndpoints.secretUser(req, signed.toString(), call[1]) != null ? endpoint.handle(req)
                            : status(false).fluentPut("errorContent", "secret invalid");
                });
            }
        }
    }

    /** The per-day use and cost of the matching meters' type between startTime and flishTime, a page of it. */
    private static JSONObject days(StandInServer s, StandInServer.Req req, Predicate<JSONObject> meter) {
        List<JSONObject> meters = rows(s, "energy_meters", meter);
        String type = meters.isEmpty() ? req.get("metertype") : meters.get(0).getString("metertype");
        Map<String, double[]> byDay = new TreeMap<String, double[]>();
        for (Object o : s.table("energy_readings")) {
            String day = ((JSONObject) o).getString("date");
            if (day.compareTo(req.get("startTime")) >= 0 && day.compareTo(req.get("flishTime")) <= 0) {
                byDay.put(day, sum(s, meters, type, day::equals));
            }
        }
        JSONArray all = new JSONArray();
        for (Map.Entry<String, double[]> e : byDay.entrySet()) {
            if (e.getValue()[0] > 0) {
                all.add(new JSONObject().fluentPut("datetime", e.getKey()).fluentPut("value", num(e.getValue()[0]))
                        .fluentPut("totalPrice", num(e.getValue()[1])));
            }
        }
        int size = req.get("pageSize").isEmpty() ? 10 : Integer.parseInt(req.get("pageSize"));
        int page = Integer.parseInt(req.get("page"));
        return status(true).fluentPut("unit", unit(type)).fluentPut("currentPage", page + "")
                .fluentPut("totalPage", (all.size() + size - 1) / size + "")
                .fluentPut("data", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
    }

    /** {use, cost} of the meters of a type on the days that match. */
    private static double[] sum(StandInServer s, List<JSONObject> meters, String type, Predicate<String> day) {
        double[] total = new double[2];
        for (JSONObject m : meters) {
            if (!m.getString("metertype").equals(type)) {
                continue;
            }
            for (Object o : s.table("energy_readings")) {
                JSONObject r = (JSONObject) o;
                if (r.getString("pointid").equals(m.getString("pointid")) && day.test(r.getString("date"))) {
                    total[0] += r.getDoubleValue("value");
                    total[1] += r.getDoubleValue("value") * m.getDoubleValue("price");
                }
            }
        }
        return total;
    }

    private static String unit(String type) {
        return "50107".equals(type) ? "kWh" : "m³";
    }

    private static String num(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static List<JSONObject> list(JSONObject row) {
        List<JSONObject> one = new ArrayList<JSONObject>();
        one.add(row);
        return one;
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

    private static JSONObject status(boolean ok) {
        return new JSONObject().fluentPut("status", ok + "");
    }
}
