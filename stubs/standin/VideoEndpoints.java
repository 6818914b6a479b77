// Stand-in for the video-account service (GetAccountNumber) and the office API's meeting-account
// endpoints (part of the stand-in server; see StandInServer). Table video_accounts: a pool of
// meeting accounts; holder is the user who took one ("" when free), password the meeting password
// it joined with ("" before it joins).
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class VideoEndpoints {

    static void register(final StandInServer s) {
        s.on("GetAccountNumber", req -> {
            JSONObject data = new JSONObject();
            data.put("account_num", accounts(s, "holder", "").size());
            return ok(data);
        });
        // A user who already holds an account gets it again; otherwise a free one is taken.
        s.on("getavailableaccount", req -> {
            String user = req.get("user_id");
            JSONObject account = s.find("video_accounts", "holder", user);
            if (account == null) {
                account = s.find("video_accounts", "holder", "");
            }
            if (user.isEmpty() || account == null) {
                return fail(1, "暂无可用的会议账号");
            }
            account.put("holder", user);
            return ok(account);
        });
        s.on("getaccountstatus", req -> {
            JSONObject account = s.find("video_accounts", "user_id", req.get("user_id"));
            if (account == null || account.getString("holder").isEmpty()) {
                return fail(1, "会议账号未分配");
            }
            account.put("password", req.get("password"));
            return ok(null);
        });
        // The account the user holds in a meeting: host_status 1 hosting, 2 attending.
        s.on("getabnormalexit", req -> {
            JSONObject data = new JSONObject();
            data.put("user_id", "");
            data.put("password", "");
            data.put("register_account", "");
            int mode = 0;
            for (JSONObject account : accounts(s, "holder", req.get("user_id"))) {
                if (!account.getString("password").isEmpty()) {
                    boolean host = account.getString("password").equals(account.getString("host_password"));
                    data.put("user_id", account.getString("user_id"));
                    data.put("password", account.getString("password"));
                    data.put("register_account", account.getString("register_account"));
                    data.put("host_status", host ? 1 : 2);
                    mode = host ? 0 : 1;
                }
            }
            JSONObject reply = ok(data);
            reply.put("is_encrypt", mode);
            return reply;
        });
        // Releases what the user (or the account itself) holds; releasing nothing is no error.
        s.on("getvideoexit", req -> {
            String id = req.get("user_id");
            for (JSONObject account : accounts(s, "holder", id)) {
                release(account);
            }
            JSONObject account = s.find("video_accounts", "user_id", id);
            if (account != null) {
                release(account);
            }
            return ok(null);
        });
    }

    private static List<JSONObject> accounts(StandInServer s, String field, String value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : s.table("video_accounts")) {
            if (value.equals(((JSONObject) o).getString(field))) {
                rows.add((JSONObject) o);
            }
        }
        return rows;
    }

    private static void release(JSONObject account) {
        account.put("holder", "");
        account.put("password", "");
    }
}
