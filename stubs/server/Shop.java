/*
 * Part of StandInServer, the stand-in for the app's backend (see StandInServer.java): shopping browsing: home, take-out, supermarket, nearby shops, goods, hot sellers, favourites.
 * Tables (seed/shop.json): shops (show_type "1" nearby shop, "2" take-out, "3" supermarket), shop_types, goods_types (a shop's
 * goods categories), goods, ads (ad_position "1" carousel, "2" the three ads), shop_comments, collects {user_id, shop_id}.
 */

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Shop extends StandInServer {
    static void register() {
        on("shop/Index/index", r -> obj("recommend", goods(where("goods", "is_recommend", "1")), "ad1", where("ads", "ad_position", "1"),
                "ad2", where("ads", "ad_position", "2")));
        on("shop/TakeOut/index", r -> shops(r, "2"));
        on("shop/Market/index", r -> shops(r, "3"));
        for (String c : new String[]{"TakeOut", "Market", "Nearby"}) {
            on("shop/" + c + "/goodsType", r -> obj("category", where("goods_types", "shop_id", r.p("id")), "shop_info", shop(r, r.p("id"))));
            on("shop/" + c + "/goodsList", r -> {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> g : goods(where("goods", "shop_id", r.p("id"))))
                    if (match(r, "cat_id", g.get("shop_cat_id")) && match(r, "is_hot", g.get("is_hot")) && match(r, "is_new", g.get("is_new"))
                            && match(r, "is_promote", g.get("is_promote"))) out.add(g);
                return out;
            });
        }
        on("shop/Nearby/index", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> s : table("shops")) if (match(r, "type", s.get("type"))) out.add(shop(r, s.get("id")));
            return out;
        });
        on("shop/Nearby/shopType", r -> table("shop_types"));
        on("shop/Nearby/shopCenter", r -> {
            Map<String, Object> s = shop(r, r.p("id"));
            List<Map<String, Object>> g = where("goods", "shop_id", r.p("id"));
            s.put("total", g.size());
            s.put("is_new", flagged(g, "is_new").size());
            s.put("is_promote", flagged(g, "is_promote").size());
            return s;
        });
        on("shop/Nearby/shopDetail", r -> shop(r, r.p("id")));
        on("shop/Nearby/goodsDetail", r -> {
            Map<String, Object> g = find("goods", "id", r.p("id"));
            if (g == null) throw fail("商品不存在");
            return goods(List.of(g)).get(0);
        });
        on("shop/ShopComment/index", r -> {
            List<Map<String, Object>> ret = new ArrayList<>();
            for (Map<String, Object> c : table("shop_comments"))
                if (match(r, "shop_id", c.get("shop_id")) && match(r, "goods_id", c.get("goods_id"))) ret.add(0, c);
            return obj("ret", ret, "page", obj("total", ret.size(), "curPage", 1));
        });
        on("shop/Collect/index", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : where("collects", "user_id", r.user().get("id"))) out.add(0, shop(r, c.get("shop_id")));
            return out;
        });
        on("shop/Collect/add", r -> {
            String uid = str(r.user().get("id")), sid = shop(r, r.need("shop_id", "缺少店铺")).get("id").toString();
            if (collect(uid, sid) != null) throw fail("已收藏该店铺");
            return insert("collects", obj("user_id", uid, "shop_id", sid, "ctime", now())).get("id");
        });
        on("shop/Collect/delete", r -> {
            Map<String, Object> c = collect(str(r.user().get("id")), r.p("shop_id"));
            if (c == null) throw fail("未收藏该店铺");
            table("collects").remove(c);
            return "1";
        });
        on("shop/Hot/goods", r -> sorted(goods(where("goods", "is_hot", "1")), "sale_count"));
        on("shop/Hot/shop", r -> sorted(shops(r, where("shops", "is_hot", "1")), "order_count"));
        on("shop/NewShop/index", r -> sorted(shops(r, where("shops", "is_new", "1")), "ctime"));
    }

    /** A filter param: absent, empty or "0" lets every row pass, otherwise the row's value must equal it. */
    static boolean match(Req r, String k, Object v) {
        String p = r.p(k);
        return p.isEmpty() || p.equals("0") || p.equals(str(v));
    }

    static List<Map<String, Object>> flagged(List<Map<String, Object>> rows, String flag) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : rows) if ("1".equals(g.get(flag))) out.add(g);
        return out;
    }

    static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, String key) {
        rows.sort(Comparator.comparingLong((Map<String, Object> m) -> Long.parseLong(str(m.get(key)))).reversed());
        return rows;
    }

    static Map<String, Object> collect(String uid, String sid) {
        for (Map<String, Object> c : where("collects", "user_id", uid)) if (str(c.get("shop_id")).equals(sid)) return c;
        return null;
    }

    /** Take-out (2) or supermarket (3) shops, narrowed to one by shop_id when given. */
    static List<Map<String, Object>> shops(Req r, String showType) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> s : where("shops", "show_type", showType)) if (match(r, "shop_id", s.get("id"))) rows.add(s);
        return shops(r, rows);
    }

    static List<Map<String, Object>> shops(Req r, List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : rows) out.add(shop(r, s.get("id")));
        return out;
    }

    /** A shop with its counts from the comments and goods, and is_collect (number 0/1) for the session's user. */
    static Map<String, Object> shop(Req r, Object id) {
        Map<String, Object> s = find("shops", "id", id);
        if (s == null) throw fail("店铺不存在");
        s = new LinkedHashMap<>(s);
        List<Map<String, Object>> cs = where("shop_comments", "shop_id", id);
        double sum = 0;
        for (Map<String, Object> c : cs) sum += Double.parseDouble(str(c.get("score")));
        if (!cs.isEmpty()) s.put("score", Math.round(sum / cs.size() * 10) / 10.0);
        s.put("comment_count", cs.size());
        s.put("count", cs.size());
        s.put("comment_sum", sum);
        s.put("sum", sum);
        s.put("goods_total", where("goods", "shop_id", id).size());
        String uid = sessions.get(r.p("sess_id"));
        s.put("is_collect", uid != null && collect(uid, str(id)) != null ? 1 : 0);
        return s;
    }

    /** Goods as the lists read them: goods_id beside id, the shop's name and show_type, sales and comment counts. */
    static List<Map<String, Object>> goods(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : rows) {
            Map<String, Object> m = new LinkedHashMap<>(g), s = find("shops", "id", g.get("shop_id"));
            m.put("goods_id", g.get("id"));
            m.put("shop_name", s.get("shop_name"));
            m.put("show_type", s.get("show_type"));
            m.put("sale_count", g.get("sum_sale"));
            m.put("comment_count", where("shop_comments", "goods_id", g.get("id")).size());
            out.add(m);
        }
        return out;
    }
}
