/*
 * Part of StandInServer, the stand-in for the app's backend (see StandInServer.java): login, registration, password and profile basics.
 */

import java.util.List;
import java.util.Map;

class Account extends StandInServer {
    /** loginRegister/, WelcomeActivity, Utils.updateDevice. */
    static void register() {
        on("user/auth/startScreen", r -> obj("start_interface", db.get("start_screen")));
        on("user/auth/getZoneList", r -> pickAll(table("zones"), "id", "name"));
        on("user/auth/getVerityCode", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            if (find("users", "phone", mobile) != null) throw fail("该手机号已注册");
            return obj("mobile", mobile, "code_verify", newCode(mobile));
        });
        on("user/auth/register", r -> {
            String mobile = r.need("mobile", "请输入手机号"), pwd = r.need("password", "请输入密码");
            if (find("users", "phone", mobile) != null) throw fail("该手机号已注册");
            if (!r.p("code_verify").equals(codes.get(mobile))) throw fail("验证码错误");
            Map<String, Object> u = insert("users", obj("phone", mobile, "password", pwd, "nickname", "",
                    "portrait", "", "zone_id", r.p("zone_id"), "signature", "", "sex", "", "birthday", "",
                    "client_id", r.p("client_id"), "device_type", "", "token", "", "ctime", now()));
            return obj("sess_id", newSession(u));
        });
        on("user/auth/getVerity", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            Map<String, Object> u = find("users", "phone", mobile);
            if (u == null) throw fail("该手机号未注册");
            return obj("mobile", mobile, "code_verify", newCode(mobile), "userid", u.get("id"));
        });
        on("user/auth/savePwd", r -> {
            Map<String, Object> u = find("users", "id", r.p("userid"));
            if (u == null) throw fail("用户不存在");
            if (!r.p("code_verify").equals(codes.get(str(u.get("phone"))))) throw fail("验证码错误");
            u.put("password", newPassword(r.p("newPwd"), r.p("confirmPwd")));
            return "1";
        });
        on("user/auth/login", r -> {
            Map<String, Object> u = find("users", "phone", r.need("mobile", "请输入用户名"));
            if (u == null) throw fail("该手机号未注册");
            if (!r.p("password").equals(u.get("password"))) throw fail("密码错误");
            return obj("sess_id", newSession(u));
        });
        on("user/Userinfo/enterInfor", r -> {
            Map<String, Object> u = r.user();
            if (!r.p("nickname").isEmpty()) u.put("nickname", r.p("nickname"));
            FilePart f = r.file("file");
            if (f == null && !r.files.isEmpty()) f = r.files.get(0);
            if (f != null) u.put("portrait", saveUpload(f));
            return "1";
        });
        on("user/Userinfo/updateDevice", r -> {
            Map<String, Object> u = r.user();
            u.put("device_type", r.p("device_type"));
            u.put("token", r.p("token"));
            return "1";
        });
        on("user/myset/changePwd", r -> {
            Map<String, Object> u = r.user();
            if (!r.p("password").equals(u.get("password"))) throw fail("原密码错误");
            u.put("password", newPassword(r.p("newPwd"), r.p("confirmPwd")));
            return "1";
        });
    }
}
