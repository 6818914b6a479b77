// Stand-in for the start's backends (part of the stand-in server; see StandInServer): the office
// API's update check and the campus service's workspace menu.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class StartEndpoints {

    /** The key the campus services share with the app's RequestBean. */
    private static final String KEY = "CHANGEME";

    static void register(final StandInServer s) {
        // The newest version of the app that is newer than the caller's build.
        s.on("upgrade", req -> {
            JSONObject newest = null;
            for (Object o : s.table("versions")) {
                JSONObject v = (JSONObject) o;
                if (v.getString("app_id").equals(req.get("app_id")) && v.getIntValue("build_ver") > Integer.parseInt(req.get("build_ver"))
                        && (newest == null || v.getIntValue("build_ver") > newest.getIntValue("build_ver"))) {
                    newest = v;
                }
            }
            return newest == null ? fail(1, "已是最新版本") : ok(newest);
        });
        // The workspace menus of a user (the secret's content is the MD5 of "" + key + userid).
        s.on("mapMenu_loadMenu", req -> {
            String userid = secretUser(req, "");
            JSONArray menus = new JSONArray();
            if (userid == null) {
                return new JSONObject().fluentPut("msg", "secret invalid").fluentPut("data", menus);
            }
            for (Object o : s.table("workspace_menus")) {
                if (userid.equals(((JSONObject) o).getString("login_id"))) {
                    menus.add(o);
                }
            }
            return new JSONObject().fluentPut("data", menus);
        });
    }

    /**
     * The userid of a request's secret when its content is the MD5 of content + key + userid, else
     * null. The secret is RequestBean's JSON, DES-encrypted with the key, in Base64 whose '+' may
     * have come as spaces.
     */
    static String secretUser(StandInServer.Req req, String content) throws Exception {
        return secretUser(req, content, KEY);
    }

    /** The same, read with the key the app's call gives (RequestBean(key)). */
    static String secretUser(StandInServer.Req req, String content, String key) throws Exception {
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        JSONObject bean = JSON.parseObject(new String(des.doFinal(
                Base64.getMimeDecoder().decode(req.get("secret").replace(' ', '+'))), StandardCharsets.UTF_8));
        String userid = bean.getString("userid");
        return md5(content + key + userid).equals(bean.getString("content")) ? userid : null;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
