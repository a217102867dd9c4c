/*
 * Part of StandInServer, the stand-in for the app's backend (see StandInServer.java): the service tab (service/) and its order lists.
 * Tables (seed/service.json): notices, phones, express_companies, housekeep_categories and property_categories (parentid "0" for
 * the top level), more_services; written here: express_orders, housekeep_appoints, property_appoints (status "0" open, "1"
 * accepted, "2" cancelled; an express order cancelled gets del "1"), rentals. Settings: weather. Users' fields used here:
 * sign_last (unix seconds), sign_continuous, sign_total, integral (points, read by the own area).
 */

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Service extends StandInServer {
    static final String[] CATE = {"cateid", "parentid", "cate_name", "communityid", "zone_id"};

    static void register() {
        // Service home (ServiceFrag): user card, sign-in record, three notices, weather; daily sign-in for points
        on("service/index/index", r -> {
            Map<String, Object> u = r.user();
            LocalDate b = Own.birthday(u);
            long d = daysSinceSign(u);
            List<Map<String, Object>> notices = table("notices");
            return obj("userInfor", obj("userid", u.get("id"), "nickname", u.get("nickname"), "photo", u.get("portrait"), "sex", str(u.get("sex")),
                            "age", b == null ? "" : String.valueOf(Period.between(b, LocalDate.now()).getYears())),
                    "regInfo", obj("is_today", d == 0 ? "1" : "0", "continuous", d <= 1 ? num(u.get("sign_continuous")) + "" : "0",
                            "total", num(u.get("sign_total")) + "", "last_time", str(u.get("sign_last"))),
                    "three_notify", pickAll(notices.subList(0, Math.min(3, notices.size())), "title"), "weather", db.get("weather"));
        });
        on("service/index/registration", r -> {
            Map<String, Object> u = r.user();
            long d = daysSinceSign(u);
            if (d == 0) throw fail("今天已签到");
            int continuous = d == 1 ? num(u.get("sign_continuous")) + 1 : 1, points = Math.min(continuous, 7);
            u.put("sign_continuous", continuous + "");
            u.put("sign_total", num(u.get("sign_total")) + 1 + "");
            u.put("sign_last", now());
            u.put("integral", num(u.get("integral")) + points + "");
            return points + "";
        });
        // Community notices (CommunityNotifyFrag, CommunityNotifyDetailFrag); effective_time: 1 while in force, 0 after end_time
        on("service/notify/listnotify", r -> {
            r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : table("notices")) out.add(obj("noticeid", n.get("noticeid"), "title", n.get("title"), "is_emergency",
                    n.get("is_emergency"), "notice_time", date(n.get("ctime"), "yyyy-MM-dd"), "effective_time", effective(n)));
            return out;
        });
        on("service/notify/notifydetail", r -> {
            r.user();
            Map<String, Object> n = find("notices", "noticeid", r.need("noticeid", "公告不存在"));
            if (n == null) throw fail("公告不存在");
            return obj("content", n.get("content"), "title", n.get("title"), "notice_time", date(n.get("ctime"), "yyyy-MM-dd"),
                    "is_emergency", n.get("is_emergency"), "effective_time", effective(n));
        });
        // Convenience phones (ConveniencePhoneFrag), more services (ServiceMore)
        on("service/Coniphone/index", r -> { r.user(); return table("phones"); });
        on("service/conservice/index", r -> { r.user(); return table("more_services"); });
        // Express pick-up (ExpressUnderTakesFrag; list and cancel: ExpressUnderTakesOrderFrag, CancelOrderFrag)
        on("service/express/index", r -> { r.user(); return obj("expresslist", table("express_companies")); });
        on("service/express/expressAppoint", r -> {
            Map<String, Object> u = r.user(), c = find("express_companies", "expressid", r.need("expressid", "请选择快递公司"));
            if (c == null) throw fail("请选择快递公司");
            String address = r.need("address", "请选择取件地址");
            Map<String, Object> who = contact(u, address, r.p("consigneename"), r.p("phone"));
            return insert("express_orders", obj("userid", u.get("id"), "orderNum", "", "consigneename", who.get("contact_name"), "address", address,
                    "phone", who.get("mobile"), "expressid", c.get("expressid"), "create_time", date(now(), "yyyy-MM-dd HH:mm"), "status", "0", "del", "0")).get("id");
        });
        on("service/express/expressorder", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : mine("express_orders", r.user(), "hairid")) {
                if ("1".equals(o.get("del"))) continue;
                o.putAll(pick(find("express_companies", "expressid", o.get("expressid")), "express_name", "contact"));
                out.add(o);
            }
            return obj("orderInfo", out);
        });
        on("service/express/expressCancel", r -> { open(r, "express_orders", "hairid").put("del", "1"); return "1"; });
        // Housekeeping (HousekeepingServiceFrag, HousekeepingServiceEditFrag; HousekeepingOrderFrag)
        on("service/housekeep/category", r -> {
            r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : where("housekeep_categories", "parentid", "0")) {
                List<Map<String, Object>> son = where("housekeep_categories", "parentid", g.get("cateid"));
                Map<String, Object> m = new LinkedHashMap<>(g);
                m.put("son", son.isEmpty() ? null : son);
                out.add(m);
            }
            return out;
        });
        // a housekeeping booking carries its contact (the chosen address's name and phone)
        on("service/housekeep/appoint", r -> {
            r.need("contact_name", "请选择联系人");
            r.need("mobile", "请选择联系电话");
            return appoint(r, "housekeep_appoints", "housekeep_categories", "appointid");
        });
        on("service/housekeep/myAppoint", r -> appoints(r.user(), "housekeep_appoints", "housekeep_categories", "appointid"));
        on("service/housekeep/cancelAppoint", r -> { open(r, "housekeep_appoints", "appointid").put("status", "2"); return "1"; });
        // Property repair (PropertyServiceFrag; PropertyOrderFrag)
        on("service/property/topCategory", r -> { r.user(); return pickAll(where("property_categories", "parentid", "0"), CATE); });
        on("service/property/secondCategory", r -> { r.user(); return pickAll(where("property_categories", "parentid", r.need("cateid", "请先选择服务类型")), CATE); });
        on("service/property/addAppoint", r -> appoint(r, "property_appoints", "property_categories", "appoint"));
        on("service/property/myAppoint", r -> appoints(r.user(), "property_appoints", "property_categories", "appoint"));
        on("service/property/cancelAppoint", r -> { open(r, "property_appoints", "appoint").put("status", "2"); return "1"; });
        // House rent (HouseRentFrag, HouseRentDetailFrag, ApplyReleaseFrag): newest first, type "2"/"3" filters, none gives all
        on("service/Rentalhouse/index", r -> {
            r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> h : table("rentals")) {
                if (!r.p("type").isEmpty() && !r.p("type").equals(h.get("type"))) continue;
                Map<String, Object> m = new LinkedHashMap<>(h);
                m.put("rentalid", h.get("id"));
                m.put("head", find("users", "id", h.get("userid")).get("portrait"));
                out.add(0, m);
            }
            return out;
        });
        on("service/rentalhouse/add", r -> {
            Map<String, Object> u = r.user();
            String type = r.p("type"), mobile = r.need("mobile", "请输入联系电话");
            if (!type.matches("[123]")) throw fail("请选择出租类型");
            if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            List<String> photos = new ArrayList<>();
            for (FilePart f : r.files("photo[]")) photos.add(saveUpload(f));
            return insert("rentals", obj("type", type, "userid", u.get("id"), "landlord", r.need("landlord", "请输入联系人"), "sex", r.p("sex"),
                    "mobile", mobile, "title", r.need("title", "请输入标题"), "photo", photos, "apartment", obj("room", r.need("room", "请输入户型"),
                            "hall", r.p("hall"), "bathroom", r.p("bathroom")), "rent", r.need("rent", "请输入租金"), "area", r.need("area", "请输入面积"),
                    "description", r.p("description"), "decoration", r.need("decoration", "请选择装修程度"), "floors", r.need("floor", "请输入楼层"),
                    "invalid", "0", "create_time", now())).get("id");
        });
    }

    static int num(Object o) { return str(o).isEmpty() ? 0 : Integer.parseInt(str(o)); }

    static String date(Object secs, String pattern) {
        return java.time.format.DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochSecond(Long.parseLong(str(secs))).atZone(ZoneId.systemDefault()));
    }

    static int effective(Map<String, Object> n) { return Long.parseLong(str(n.get("end_time"))) > System.currentTimeMillis() / 1000 ? 1 : 0; }

    /** Days from the user's last sign-in to today (99 when never). */
    static long daysSinceSign(Map<String, Object> u) {
        String t = str(u.get("sign_last"));
        return t.isEmpty() ? 99 : ChronoUnit.DAYS.between(Instant.ofEpochSecond(Long.parseLong(t)).atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
    }

    /** Contact for a booking: as sent, else from the user's address with this text (or his first address), else his account. */
    static Map<String, Object> contact(Map<String, Object> u, String address, String name, String phone) {
        List<Map<String, Object>> l = where("addresses", "userid", u.get("id"));
        Map<String, Object> a = l.isEmpty() ? obj("consigneename", u.get("nickname"), "phone", u.get("phone")) : l.get(0);
        for (Map<String, Object> x : l) if (str(x.get("address")).equals(address)) a = x;
        return obj("contact_name", name.isEmpty() ? a.get("consigneename") : name, "mobile", phone.isEmpty() ? a.get("phone") : phone);
    }

    /** Copies of the user's rows, newest first, each with its id also under idKey. */
    static List<Map<String, Object>> mine(String table, Map<String, Object> u, String idKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : where(table, "userid", u.get("id"))) {
            Map<String, Object> m = new LinkedHashMap<>(row);
            m.put(idKey, row.get("id"));
            out.add(0, m);
        }
        return out;
    }

    static List<Map<String, Object>> appoints(Map<String, Object> u, String table, String cates, String idKey) {
        List<Map<String, Object>> out = mine(table, u, idKey);
        for (Map<String, Object> a : out) a.put("category", pick(find(cates, "cateid", a.get("cateid")), "cateid", "cate_name"));
        return out;
    }

    /** A housekeeping or property booking of a sub-category, at a time not in the past. */
    static Map<String, Object> appoint(Req r, String table, String cates, String idKey) {
        Map<String, Object> u = r.user(), c = find(cates, "cateid", r.need("cateid", "请选择服务内容"));
        if (c == null || "0".equals(c.get("parentid"))) throw fail("请选择服务内容");
        String visit = r.need("visit_time", "请选择上门时间"), address = r.need("address", "请选择服务地址");
        if (!visit.matches("\\d+") || Long.parseLong(visit) < System.currentTimeMillis() / 1000 - 300) throw fail("上门时间不能早于当前时间");
        Map<String, Object> a = insert(table, obj("userid", u.get("id"), "cateid", c.get("cateid"), "message", r.p("message"), "visit_time", visit,
                "create_time", now(), "del", "0", "status", "0", "address", address));
        a.putAll(contact(u, address, r.p("contact_name"), r.p("mobile")));
        Map<String, Object> m = new LinkedHashMap<>(a);
        m.put(idKey, a.get("id"));
        m.put("category", pick(c, "cateid", "cate_name"));
        return m;
    }

    /** The user's booking named by idKey, while it can still be cancelled; it keeps the reason given. */
    static Map<String, Object> open(Req r, String table, String idKey) {
        Map<String, Object> u = r.user(), o = find(table, "id", r.need(idKey, "订单不存在"));
        if (o == null || !str(o.get("userid")).equals(str(u.get("id")))) throw fail("订单不存在");
        if (!"0".equals(o.get("status")) || "1".equals(o.get("del"))) throw fail("订单已受理或已取消，不能取消");
        o.put("reason", r.p("reason"));
        return o;
    }
}
