/*
 * Part of StandInServer, the stand-in for the app's backend (see StandInServer.java): the personal centre (personal_center/) but its order lists.
 * Addresses: table "addresses" {id, userid, consigneename, phone, address}; a user's default address is his first one.
 */

import java.util.List;
import java.util.Map;

class Own extends StandInServer {
    static void register() {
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

    static String zoneName(Map<String, Object> u) {
        Map<String, Object> z = find("zones", "id", u.get("zone_id"));
        return z == null ? "" : str(z.get("name"));
    }
}
