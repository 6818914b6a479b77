// Stand-in for the app's backends (office API, campus services, uploads), which can't be had here.
// One small HTTP server: requests reach it through the JVM's proxy settings (absolute URLs) or the
// host-name setting; it keeps its data in memory, seeded from seed.json, and does the real work on it.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class StandInServer {

    /** One request: its host, path, last path segment and the query and form fields together. */
    public static class Req {
        public String method, host, path, key;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        /** The name each uploaded file had on the device, by field. */
        public final Map<String, String> fileNames = new LinkedHashMap<String, String>();

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    public interface Endpoint {
        Object handle(Req req) throws Exception;
    }

    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    /** The tables, each a list of JSON rows. */
    public final JSONObject data;
    /** The query of the last request to each path segment, as the URL carried it. */
    public final Map<String, String> lastQuery = new HashMap<String, String>();
    /** The SMS codes the server has "sent", by mobile phone. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Random random = new Random();
    private HttpServer server, server80;
    /** The XMPP server for pushed messages, started beside this one on port 5222 (MsgEndpoints). */
    org.apache.vysper.xmpp.server.XMPPServer xmpp;

    public StandInServer(String seedJson) {
        data = JSON.parseObject(seedJson);
        OfficeEndpoints.register(this);
        SignEndpoints.register(this);
        WelcomeEndpoints.register(this);
        StartEndpoints.register(this);
        ContactsEndpoints.register(this);
        ApprovalEndpoints.register(this);
        ApprovalListEndpoints.register(this);
        MineEndpoints.register(this);
        NoticeEndpoints.register(this);
        AppointmentEndpoints.register(this);
        ReportEndpoints.register(this);
        CampusEndpoints.register(this);
        VideoEndpoints.register(this);
        MapEndpoints.register(this);
        EnergyEndpoints.register(this);
        MonitorEndpoints.register(this);
        SigninEndpoints.register(this);
        MsgEndpoints.register(this);

    }

    public static String readSeed() throws IOException {
        return new String(readAll(StandInServer.class.getResourceAsStream("/standin/seed.json")),
                StandardCharsets.UTF_8);
    }

    /** key is a last path segment, or "host/segment" where hosts share a segment name. */
    public void on(String key, Endpoint endpoint) {
        endpoints.put(key, endpoint);
    }

    public JSONArray table(String name) {
        JSONArray rows = data.getJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            data.put(name, rows);
        }
        return rows;
    }

    /**
     * The first row of a table whose field equals the value, or null. It takes the lock requests are
     * handled under, so a test never sees a row that a request is replacing.
     */
    public synchronized JSONObject find(String table, String field, String value) {
        for (Object o : table(table)) {
            JSONObject row = (JSONObject) o;
            if (value != null && value.equals(row.getString(field))) {
                return row;
            }
        }
        return null;
    }

    public String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    public static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("msg", "ok");
        reply.put("data", data);
        return reply;
    }

    public static JSONObject fail(int code, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    public int start(int port) throws IOException {
        server = listen(port);
        // The Apache HttpClient ignores the proxy settings: it reaches the stand-in by host name
        // (the hosts file in stubs/standin/) on port 80.
        server80 = listen(80);
        return server.getAddress().getPort();
    }

    private HttpServer listen(int port) throws IOException {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            throw new IOException("the stand-in can't listen on port " + port + ": " + e.getMessage(), e);
        }
        http.createContext("/", this::serve);
        http.start();
        return http;
    }

    public void stop() {
        xmpp.stop();
        for (HttpServer http : new HttpServer[]{server, server80}) {
            if (http != null) {
                http.stop(0);
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Object reply;
        int status = 200;
        try {
            Req req = read(ex);
            lastQuery.put(req.key, String.valueOf(ex.getRequestURI().getRawQuery()));
            Endpoint endpoint = endpoints.get(req.host + "/" + req.key);
            if (endpoint == null) {
                endpoint = endpoints.get(req.key);
            }
            if (endpoint == null) {
                status = 404;
                reply = fail(404, "no such service: " + req.path);
            } else {
                synchronized (this) {
                    reply = endpoint.handle(req);
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = fail(500, String.valueOf(e));
        }
        byte[] body = (reply instanceof byte[]) ? (byte[]) reply
                : (reply instanceof String ? (String) reply : JSON.toJSONString(reply)).getBytes(StandardCharsets.UTF_8);
        boolean html = reply instanceof String && ((String) reply).startsWith("<");
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream"
                : html ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        URI uri = ex.getRequestURI();
        req.method = ex.getRequestMethod();
        req.host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        req.path = uri.getPath();
        req.key = req.path.substring(req.path.lastIndexOf('/') + 1);
        parseForm(uri.getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher fileName = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fileName.find()) {
                req.files.put(name.group(1), bytes);
                req.fileNames.put(name.group(1), new String(fileName.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
