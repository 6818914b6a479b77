// Stand-in for the office API's endpoints (part of the stand-in server; see StandInServer).
package standin;

import com.alibaba.fastjson.JSONObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class OfficeEndpoints {

    static void register(final StandInServer s) {
        // An SMS code is "sent" to a phone that belongs to a user; the code is kept for the check.
        s.on("getverifycode", req -> {
            String phone = req.get("mobile_phone");
            if (s.find("users", "mobile_phone", phone) == null) {
                return fail(1, "该手机号未绑定账号");
            }
            s.smsCodes.put(phone, s.newCode());
            return ok(null);
        });
        s.on("getchangepassword", req -> {
            String phone = req.get("mobile_phone");
            String code = s.smsCodes.get(phone);
            if (code == null || !code.equals(req.get("sms_code"))) {
                return fail(1, "验证码错误");
            }
            JSONObject user = s.find("users", "mobile_phone", phone);
            if (user == null || (!req.get("login_id").isEmpty() && !req.get("login_id").equals(user.getString("login_id")))) {
                return fail(1, "账号不存在");
            }
            s.smsCodes.remove(phone);
            user.fluentPut("login_pwd", req.get("login_pwd")).put("is_modify_pwd", 0);
            return ok(null);
        });
        s.on("getchangestupwd", req -> {
            JSONObject student = s.find("students", "login_id", req.get("login_id"));
            if (student == null || !student.getString("login_pwd").equals(req.get("original_pwd"))) {
                return fail(1, "原密码错误");
            }
            student.fluentPut("login_pwd", req.get("login_pwd")).put("is_modify_pwd", 0);
            return ok(null);
        });
        s.on("userLogin", req -> login(s, "users", req));
        s.on("userstuLogin", req -> login(s, "students", req));
    }

    private static Object login(StandInServer s, String table, StandInServer.Req req) {
        if ("2".equals(req.get("check_type"))) {
            // The SMS-code form: login_id is the phone, phone_code the code sent to it.
            String code = s.smsCodes.get(req.get("login_id"));
            JSONObject user = s.find(table, "mobile_phone", req.get("login_id"));
            if (user == null || code == null || !code.equals(req.get("phone_code"))) {
                return fail(1, "验证码错误");
            }
            s.smsCodes.remove(req.get("login_id"));
            return ok(user);
        }
        JSONObject user = s.find(table, "login_id", req.get("login_id"));
        if (user == null || !user.getString("login_pwd").equals(req.get("psw"))) {
            return fail(1, "账号或密码错误");
        }
        return ok(user);
    }
}
