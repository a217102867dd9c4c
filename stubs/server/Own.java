/*
 * Part of StandInServer, the stand-in for the app's backend (see StandInServer.java): the personal centre (personal_center/) but its order lists.
 * Tables: "addresses" {id, userid, consigneename, phone, address}, a user's default address being his first one;
 * "bonuses" (red packets, see bonuses(u)); "cdkeys" {id, userid, title, cdkey}; "feedbacks". Users' fields used here:
 * nickname, portrait, sex ("0"/"1"/"2"), birthday (unix seconds), signature, zone_id, integral (points).
 */

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

class Own extends StandInServer {
    static void register() {
        // Own page, my data, signature (OwnFrag, MyDataFrag, QRCodeFrag, ServiceFrag.updateUserInfo, CompileDataFrag, SignatureFrag)
        on("user/index/index", r -> {
            Map<String, Object> u = r.user();
            return obj("userInfo", obj("nickname", u.get("nickname"), "photo", u.get("portrait")),
                    "collect_number", where("collects", "user_id", u.get("id")).size(), "cdkey_number", where("cdkeys", "userid", u.get("id")).size());
        });
        on("user/myinfo/index", r -> {
            Map<String, Object> u = r.user();
            return obj("myInfo", obj("photo", u.get("portrait"), "nickname", u.get("nickname"), "sex", str(u.get("sex")),
                    "age", birthday(u) == null ? "" : String.valueOf(Period.between(birthday(u), LocalDate.now()).getYears()),
                    "signature", u.get("signature"), "community_name", zoneName(u)));
        });
        on("user/myinfo/editData", r -> {
            Map<String, Object> u = r.user();
            if (r.method.equals("GET")) return obj("defaultInfo", obj("photo", u.get("portrait"), "nickname", u.get("nickname"),
                    "sex", str(u.get("sex")), "birthday", birthday(u) == null ? "" : birthday(u).toString()));
            String nickname = r.need("nickname", "请输入昵称"), birthday = r.need("birthday", "请选择生日");
            if (!birthday.matches("-?\\d+") || Long.parseLong(birthday) > System.currentTimeMillis() / 1000) throw fail("生日不正确");
            u.put("nickname", nickname);
            u.put("birthday", birthday);
            if (r.p("sex").matches("[012]")) u.put("sex", r.p("sex"));
            if (!r.files.isEmpty()) u.put("portrait", saveUpload(r.file("file") != null ? r.file("file") : r.files.get(0)));
            return "1";
        });
        on("user/myinfo/upSignature", r -> { r.user().put("signature", r.need("signature", "请输入个性签名")); return "1"; });
        // About us, feedback (also ReportFrag's reports: type "1", id, flag)
        on("main/index/index", r -> db.get("app_version"));
        on("user/aboutus/feedback", r -> insert("feedbacks", obj("userid", r.user().get("id"), "type", r.p("type"),
                "content", r.need("content", "请输入内容"), "target_id", r.p("id"), "flag", r.p("flag"), "ctime", now())).get("id"));
        // Members' club, red packets, conversion codes
        on("user/userclub/index", r -> {
            Map<String, Object> u = r.user();
            return obj("my_integral", u.containsKey("integral") ? u.get("integral") : "0", "bonusCounts", bonuses(u).size());
        });
        on("user/userclub/bonusIndex", r -> bonuses(r.user()));
        on("user/index/cdKey", r -> pickAll(where("cdkeys", "userid", r.user().get("id")), "title", "cdkey"));
        // Addresses (MyAddressFrag, AddAddressFrag, MyAddressDetailFrag, ModifyAddressFrag; getDefaultAddress: service screens)
        on("main/addrecenter/index", r -> obj("addrelist", pickAll(where("addresses", "userid", r.user().get("id")), "id", "phone", "consigneename", "address")));
        on("main/addrecenter/addAddre", r -> {
            Map<String, Object> u = r.user();
            if (r.method.equals("GET")) return obj("zone_name", zoneName(u));
            return insert("addresses", obj("userid", u.get("id"), "consigneename", r.need("consigneename", "请输入收货人"),
                    "phone", r.need("phone", "请输入手机号"), "address", r.need("address", "请输入详细地址"))).get("id");
        });
        on("main/addrecenter/updateAddre", r -> {
            Map<String, Object> u = r.user(), a = address(u, r.p("id"));
            if (r.method.equals("GET")) return obj("zone_name", zoneName(u), "addressInfo", pick(a, "id", "phone", "consigneename", "address"));
            a.put("consigneename", r.need("consigneename", "请输入收货人"));
            a.put("phone", r.need("phone", "请输入手机号"));
            a.put("address", r.need("address", "请输入详细地址"));
            return "1";
        });
        on("main/addrecenter/delAddre", r -> { table("addresses").remove(address(r.user(), r.p("id"))); return "1"; });
        on("main/addrecenter/getDefaultAddress", r -> {
            List<Map<String, Object>> l = where("addresses", "userid", r.user().get("id"));
            return pick(l.isEmpty() ? obj() : l.get(0), "id", "phone", "consigneename", "address");
        });
    }

    /** The user's address with this id, or a refusal. */
    static Map<String, Object> address(Map<String, Object> u, String id) {
        Map<String, Object> a = find("addresses", "id", id);
        if (a == null || !str(a.get("userid")).equals(str(u.get("id")))) throw fail("地址不存在");
        return a;
    }

    /** The user's red packets; on the first look a user gets the ones sent on registration (bonus_kinds with send_type "register"). */
    static List<Map<String, Object>> bonuses(Map<String, Object> u) {
        if (!"1".equals(u.get("bonus_sent"))) {
            u.put("bonus_sent", "1");
            for (Map<String, Object> k : where("bonus_kinds", "send_type", "register")) {
                Map<String, Object> b = pick(k, "bonus_money", "bonus_name", "bonus_classify", "bonus_type", "shop_id", "money_limit", "send_type", "shop_name");
                b.putAll(obj("userid", u.get("id"), "bonus_id", k.get("id"), "status", "0",
                        "end_time", String.valueOf(System.currentTimeMillis() / 1000 + 86400 * Long.parseLong(str(k.get("days"))))));
                insert("bonuses", b);
            }
        }
        return where("bonuses", "userid", u.get("id"));
    }

    static LocalDate birthday(Map<String, Object> u) {
        String b = str(u.get("birthday"));
        return b.isEmpty() ? null : Instant.ofEpochSecond(Long.parseLong(b)).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static String zoneName(Map<String, Object> u) {
        Map<String, Object> z = find("zones", "id", u.get("zone_id"));
        return z == null ? "" : str(z.get("name"));
    }
}
