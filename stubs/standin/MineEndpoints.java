// Stand-in for the office API's "mine" endpoints (profile, avatar, signature, push settings,
// feedback) and the web portal's QR login check (part of the stand-in server; see StandInServer).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

/**
 * Tables: users and students (their head_img / avatar, sign_img, push_type, phone and e-mail
 * change here, and a user's address-book card in contacts with them); suggestions (one row per
 * feedback); qr_logins (uuid, status "waiting" until the user confirms, then "confirmed" with the
 * login_id).
 */
class MineEndpoints {

    static void register(final StandInServer s) {
        s.on("changeheadimg", req -> {
            JSONObject user = s.find("users", "login_id", req.get("login_id"));
            JSONObject student = s.find("students", "login_id", req.get("login_id"));
            if (user == null && student == null) {
                return fail(1, "用户不存在");
            }
            if (user != null) {
                user.put("head_img", req.get("head_img"));
            } else {
                student.put("avatar", req.get("head_img"));
            }
            return ok(null);
        });
        s.on("changeuserinfo", req -> {
            JSONObject user = s.find("users", "user_id", req.get("id"));
            if (user == null) {
                return fail(1, "用户不存在");
            } else if (!req.get("mobile_phone").matches("1[3-9]\\d{9}")) {
                return fail(1, "手机号码格式不正确");
            }
            for (JSONObject row : new JSONObject[]{user, s.find("contacts", "id", req.get("id"))}) {
                if (row != null) {
                    for (String key : new String[]{"mobile_phone", "telephone", "email"}) {
                        row.put(key, req.get(key));
                    }
                }
            }
            return ok(null).fluentPut("msg", "修改成功");
        });
        // push_type is a bit mask: 2 e-mail, 4 SMS.
        s.on("setpushtype", req -> {
            JSONObject user = s.find("users", "user_id", req.get("uid"));
            int type = Integer.parseInt(req.get("push_type"));
            if (user == null || type < 0 || (type & ~6) != 0) {
                return fail(1, "设置失败");
            }
            user.put("push_type", type);
            return ok(null);
        });
        s.on("setsignimg", req -> {
            JSONObject user = s.find("users", "user_id", req.get("user_id"));
            if (user == null) {
                user = s.find("students", "user_id", req.get("user_id"));
            }
            if (user == null || req.get("sign_img").isEmpty()) {
                return fail(1, "签名保存失败");
            }
            user.put("sign_img", req.get("sign_img"));
            return ok(null);
        });
        s.on("uploadsuggestion", req -> {
            if (req.get("content").trim().isEmpty()) {
                return fail(1, "请填写反馈内容");
            }
            JSONObject row = new JSONObject();
            for (String key : new String[]{"user_id", "user_name", "user_phone", "system_info", "content", "source_type"}) {
                row.put(key, req.get(key));
            }
            row.put("attachment_list", req.get("attachment_list").isEmpty() ? null : JSON.parseArray(req.get("attachment_list")));
            row.put("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            s.table("suggestions").add(row);
            return ok(null);
        });
        // The portal's QR login: c=0 checks the code and the user, c=1 confirms it for that user.
        s.on("setqrcodeuser", req -> {
            JSONObject code = s.find("qr_logins", "uuid", req.get("u"));
            JSONObject user = s.find("users", "login_id", req.get("l"));
            if (code == null || !"waiting".equals(code.getString("status"))
                    || user == null || !user.getString("login_pwd").equals(req.get("p"))) {
                return new JSONObject().fluentPut("Code", 0).fluentPut("Msg", "二维码已失效");
            }
            if ("1".equals(req.get("c"))) {
                code.put("status", "confirmed");
                code.put("login_id", req.get("l"));
            }
            return new JSONObject().fluentPut("Code", 1);
        });
    }
}
