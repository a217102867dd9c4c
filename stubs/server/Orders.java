/*
 * Part of StandInServer, the stand-in for the app's backend (see StandInServer.java): cart, order confirmation, group buying, points mall and the shop, group-buy and points order lists.
 * Tables: "carts" {userid, goods_id, shop_id, num}; "orders" (one per shop) {userid, order_sn, shop_id, order_type ("takeout" for a
 * take-out shop, else "shop"), goods_list [{shop_id, goods_id, goods_name, goods_number, goods_price, home_img, is_comment}],
 * order_amount, need_to_paid, bonus_id (used once paid), use_integral, send_integral, pay_type, order_status ("0" unpaid, "1" paid or cash on delivery,
 * "2" done, "3" refunded, "4" refund asked), refund_apply, refund_reply, address_id, add_time}; seed/orders.json: "groupbuys"
 * (checked "1" sign-up stage, "2" open; price tiers number_price, counts on top of register_base/sold_base, end after hours from
 * the start) and "integral_goods"; "group_orders" {userid, group_id, status ("1" signed up, "2" unpaid, "0" timed out, "3" paid,
 * "4" to fetch, "5" done, "6" refund asked, "7" refunded), actual_price, pay_type, address_id, refund_apply, create_time};
 * "integral_orders". Prices come from the catalogue (Shop: shops, goods), never from the app; points are the users' "integral"
 * (given for goods paid or sent cash on delivery); red packets are Own's "bonuses", addresses Own's "addresses"; reviews go to
 * Shop's "shop_comments". The shops' side (delivering, refunding) has no screen in the app: standin/order/status sets it.
 */

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Orders extends StandInServer {
    static final long START = System.currentTimeMillis() / 1000;

    static void register() {
        // Cart (ShoppingCartFrag; add: GoodsDetailsFrag)
        on("shop/ShopCart/index", r -> {
            Map<String, Object> u = r.user();
            Map<String, Map<String, Object>> shops = new LinkedHashMap<>();
            for (Map<String, Object> c : where("carts", "userid", u.get("id"))) {
                Map<String, Object> g = goods(c.get("goods_id")), s = find("shops", "id", g.get("shop_id"));
                Map<String, Object> row = shops.computeIfAbsent(str(s.get("id")), k -> obj("shop_id", k, "shop_name", s.get("shop_name"),
                        "shop_logo", s.get("shop_logo"), "goods_amount", 0, "goods_list", new ArrayList<>()));
                list(row.get("goods_list")).add(obj("userid", u.get("id"), "goods_id", g.get("id"), "num", c.get("num"), "title", g.get("title"),
                        "subtitle", g.get("subtitle"), "original_price", g.get("original_price"), "now_price", g.get("now_price"), "home_img", g.get("home_img")));
                row.put("goods_amount", num(dbl(row.get("goods_amount")) + dbl(c.get("num")) * dbl(g.get("now_price"))));
            }
            return new ArrayList<>(shops.values());
        });
        on("shop/ShopCart/add", r -> {
            Map<String, Object> u = r.user(), g = goods(r.need("goods_id", "缺少商品"));
            for (Map<String, Object> c : where("carts", "userid", u.get("id")))
                if (str(c.get("goods_id")).equals(str(g.get("id")))) { c.put("num", (int) dbl(c.get("num")) + 1); return "1"; }
            return insert("carts", obj("userid", u.get("id"), "goods_id", g.get("id"), "shop_id", g.get("shop_id"), "num", 1, "add_time", now())).get("id");
        });
        on("shop/ShopCart/delete", r -> {
            String uid = str(r.user().get("id"));
            List<String> ids = List.of(r.need("goods_id", "请选择商品").split(","));
            table("carts").removeIf(c -> str(c.get("userid")).equals(uid) && ids.contains(str(c.get("goods_id"))));
            return "1";
        });
        // Confirm an order and place it (ConfirmOrderFrag; also GoodsDetailsFrag's buy now and TakeOutShopFrag)
        on("shop/ordercenter/confirmOrders", r -> {
            Map<String, Object> u = r.user();
            List<Map<String, Object>> shops = priced(parse(r.need("shop_list", "请选择商品")));
            double total = sum(shops, "order_amount");
            int send = 0, use = usable(u, total);
            for (Map<String, Object> s : shops) send += (int) s.remove("send_integral");
            List<Map<String, Object>> bonus = new ArrayList<>();
            for (Map<String, Object> b : Own.bonuses(u)) if (bonusShop(b, shops) != null) bonus.add(pick(b, "id", "bonus_money", "money_limit", "shop_id"));
            return withAddress(u, obj("shop_list", shops, "use_integral", use, "integral_money", num(use / 100.0), "send_integral", send,
                    "my_integral", points(u), "bonus_list", bonus, "need_to_paid", num(total)));
        });
        on("shop/ordercenter/addOrder", r -> {
            Map<String, Object> u = r.user(), info = map(parse(r.need("order_info", "订单信息不完整")));
            String pay = payType(str(info.get("pay_type"))), bonusId = str(info.get("bonus_id"));
            Map<String, Object> address = Own.address(u, str(info.get("address_id")));
            List<Map<String, Object>> shops = priced(info.get("shop_list"));
            Map<String, Object> bonus = null, bonusShop = null;
            if (!bonusId.isEmpty() && !bonusId.equals("0")) {
                bonus = find("bonuses", "id", bonusId);
                bonusShop = bonus == null || !str(bonus.get("userid")).equals(str(u.get("id"))) ? null : bonusShop(bonus, shops);
                if (bonusShop == null) throw fail("该红包不可用");
                bonusShop.put("bonus_money", num(dbl(bonus.get("bonus_money"))));
                bonusShop.put("order_amount", num(dbl(bonusShop.get("order_amount")) - dbl(bonus.get("bonus_money"))));
            }
            int use = "1".equals(str(info.get("is_use_integral"))) ? usable(u, sum(shops, "order_amount")) : 0, send = 0;
            u.put("integral", points(u) - use);
            List<Map<String, Object>> orders = new ArrayList<>();
            for (Map<String, Object> s : shops) {
                List<Map<String, Object>> goods = new ArrayList<>();
                for (Object o : list(s.get("goods_list"))) {
                    Map<String, Object> g = map(o);
                    goods.add(obj("shop_id", s.get("shop_id"), "goods_id", g.get("goods_id"), "goods_name", g.get("title"), "goods_number", g.get("num"),
                            "goods_price", g.get("now_price"), "home_img", g.get("home_img"), "is_comment", 0));
                }
                double integralMoney = orders.isEmpty() ? use / 100.0 : 0;
                Map<String, Object> o = insert("orders", obj("userid", u.get("id"), "shop_id", s.get("shop_id"), "order_type",
                        "2".equals(find("shops", "id", s.get("shop_id")).get("show_type")) ? "takeout" : "shop", "goods_list", goods,
                        "order_amount", num(dbl(s.get("goods_amount")) + dbl(s.get("delivery_price"))),
                        "need_to_paid", num(Math.max(0, dbl(s.get("order_amount")) - integralMoney)), "bonus_id", s == bonusShop ? bonusId : "0",
                        "use_integral", orders.isEmpty() ? use : 0, "send_integral", s.get("send_integral"), "pay_type", pay, "order_status", "0",
                        "refund_apply", "", "refund_reply", "", "address_id", address.get("id"), "add_time", now()));
                o.put("order_sn", sn(o));
                if (pay.equals("OUTLINEPAY")) setStatus(o, "1");
                send += (int) s.get("send_integral");
                orders.add(o);
                if (info.containsKey("cart")) table("carts").removeIf(c -> str(c.get("userid")).equals(str(u.get("id")))
                        && goods.stream().anyMatch(g -> str(g.get("goods_id")).equals(str(c.get("goods_id")))));
            }
            return obj("pay_type", pay, "send_integral", send, "pay_info", payInfo(orders, "need_to_paid"));
        });
        // Shop and take-out orders (OrderFrag's Shopping* tabs, ApplyRefundFrag, ReviewGoodsFrag)
        on("user/Myorder/index", r -> {
            String status = r.p("order_status");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : where("orders", "userid", r.user().get("id"))) {
                String s = str(o.get("order_status"));
                if (r.p("order_type").equals("takeout") == "takeout".equals(o.get("order_type")) && (status.equals("3") ? s.matches("[34]") : s.equals(status))) {
                    Map<String, Object> row = obj("order_id", o.get("id"));
                    row.putAll(pick(o, "order_sn", "order_status", "need_to_paid", "order_amount", "refund_apply", "refund_reply", "goods_list"));
                    rows.add(0, row);
                }
            }
            return obj("total", rows.size(), "page", 1, "order_info", rows);
        });
        on("user/Myorder/pay", r -> {
            Map<String, Object> o = mine("orders", r);
            if (!"0".equals(o.get("order_status"))) throw fail("该订单不是待付款订单");
            return obj("pay_type", o.get("pay_type"), "data", payInfo(List.of(o), "need_to_paid"), "send_integral", o.get("send_integral"));
        });
        on("user/Myorder/refund", r -> {
            Map<String, Object> o = mine("orders", r);
            if (!"1".equals(o.get("order_status"))) throw fail("该订单不能申请退款");
            o.put("refund_apply", r.need("refund_apply", "请选择退款原因"));
            o.put("order_status", "4");
            return "1";
        });
        on("shop/ShopComment/add", r -> {
            Map<String, Object> u = r.user(), o = mine("orders", r), line = null;
            if (!"2".equals(o.get("order_status"))) throw fail("订单完成后才能评价");
            for (Object g : list(o.get("goods_list"))) if (str(map(g).get("goods_id")).equals(r.p("goods_id"))) line = map(g);
            if (line == null) throw fail("订单中没有该商品");
            if (!Integer.valueOf(0).equals(line.get("is_comment"))) throw fail("该商品已评价");
            List<String> images = new ArrayList<>();
            for (FilePart f : r.files("images")) images.add(saveUpload(f));
            if (r.p("content").isEmpty() && images.isEmpty()) throw fail("说点什么吧");
            line.put("is_comment", 1);
            return insert("shop_comments", obj("shop_id", o.get("shop_id"), "user_name", str(u.get("nickname")).isEmpty() ? u.get("phone") : u.get("nickname"),
                    "user_id", u.get("id"), "user_photo", u.get("portrait"), "order_id", o.get("id"), "goods_id", line.get("goods_id"), "content", r.p("content"),
                    "images", images, "is_reply", "0", "reply", "", "score", num(dbl(r.p("score"))), "reply_time", "", "add_time", now(), "status", "1")).get("id");
        });
        // Group buying (GroupPurchase*Frag, GroupConfirmOrderFrag) and group-buy orders (OrderFrag's Group* tabs)
        on("shop/groupbuy/index", r -> {
            Map<String, Object> u = r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : where("groupbuys", "checked", r.p("checked"))) out.add(group(g, u));
            return out;
        });
        on("shop/groupbuy/groupInfo", r -> group(groupbuy(r.p("id")), r.user()));
        on("shop/Groupbuy/register", r -> {
            Map<String, Object> u = r.user(), g = group(groupbuy(r.need("group_id", "缺少团购")), u);
            if ("1".equals(g.get("mystatus"))) throw fail("您已参加该团购");
            if (dbl(g.get("end_time")) < System.currentTimeMillis() / 1000) throw fail("团购已结束");
            return insert("group_orders", obj("userid", u.get("id"), "group_id", g.get("id"), "status", "2".equals(g.get("checked")) ? "2" : "1",
                    "actual_price", "", "pay_type", "", "address_id", "", "refund_apply", "", "create_time", now())).get("id");
        });
        on("user/groupbuyorder/makePayInfo", r -> {
            Map<String, Object> u = r.user(), o = groupOrder(u, r.p("group_id")), g = group(groupbuy(r.p("group_id")), u);
            if (o == null || !"2".equals(groupStatus(o))) throw fail("没有待付款的团购订单");
            return withAddress(u, obj("theGroupInfo", obj("group_id", g.get("id"), "order_id", o.get("id"), "title", g.get("title"), "actual_price", g.get("actual_price"))));
        });
        on("user/groupbuyorder/payGrouporder", r -> {
            Map<String, Object> u = r.user(), o = mine("group_orders", r), g = group(groupbuy(o.get("group_id")), u);
            if (!"2".equals(groupStatus(o))) throw fail("该订单不是待付款订单");
            String pay = payType(r.p("pay_type"));
            o.put("address_id", Own.address(u, r.need("id", "请选择收货地址")).get("id"));
            o.put("actual_price", g.get("actual_price"));
            o.put("pay_type", pay);
            if (pay.equals("OUTLINEPAY")) o.put("status", "3");
            return obj("pay_type", pay, "send_integral", 0, "pay_info", payInfo(List.of(o), "actual_price"));
        });
        on("user/groupbuyorder/index", r -> {
            Map<String, Object> u = r.user();
            String tab = new String[]{"", "012", "34", "5", "67"}[Math.max(0, Math.min(4, (int) dbl(r.p("checked"))))];
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : where("group_orders", "userid", u.get("id"))) {
                Map<String, Object> g = group(groupbuy(o.get("group_id")), u);
                if (!tab.isEmpty() && tab.contains(groupStatus(o))) out.add(0, obj("group_id", g.get("id"), "order_id", o.get("id"), "status", groupStatus(o),
                        "create_time", o.get("create_time"), "title", g.get("title"), "number_price", g.get("number_price"),
                        "actual_price", str(o.get("actual_price")).isEmpty() ? g.get("actual_price") : o.get("actual_price"), "image_url", g.get("image_url")));
            }
            return out;
        });
        on("user/Groupbuyorder/refund", r -> {
            Map<String, Object> o = mine("group_orders", r);
            if (!"3".equals(o.get("status"))) throw fail("该订单不能申请退款");
            o.put("refund_apply", r.need("refund_apply", "请选择退款原因"));
            o.put("status", "6");
            return "1";
        });
        on("user/groupbuyorder/deleteGroup", r -> {
            Map<String, Object> o = groupOrder(r.user(), r.p("group_id"));
            if (o == null) throw fail("订单不存在");
            if (!"7".equals(o.get("status"))) throw fail("退款完成后才能删除");
            table("group_orders").remove(o);
            return "1";
        });
        // Points mall (IntegralMallFrag, IntegralDetailsFrag, ConfirmIntegralOrderFrag) and points orders (OrderFrag's Integral* tabs)
        on("shop/IntegralShop/index", r -> {
            r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : table("integral_goods")) out.add(withSales(g));
            return out;
        });
        on("shop/IntegralShop/detail", r -> { r.user(); return withSales(integralGoods(r.p("id"))); });
        on("shop/ordercenter/integralconfirmOrders", r -> {
            Map<String, Object> u = r.user(), g = integralGoods(r.p("id"));
            int n = exchangeable(g, r.p("num"));
            return withAddress(u, obj("goods_info", obj("id", g.get("id"), "num", n, "integral", g.get("integral"), "title", g.get("title"), "info", g.get("subtitle"))));
        });
        on("shop/ordercenter/addintegralorder", r -> {
            Map<String, Object> u = r.user(), g = integralGoods(r.p("id")), a = Own.address(u, r.need("address_id", "请选择收货地址"));
            int n = exchangeable(g, r.p("num")), cost = n * (int) dbl(g.get("integral"));
            if (points(u) < cost) throw fail("积分不足，当前积分" + points(u));
            u.put("integral", points(u) - cost);
            g.put("reserve", (int) dbl(g.get("reserve")) - n);
            Map<String, Object> o = insert("integral_orders", obj("userid", u.get("id"), "order_status", "1", "integral_goods", g.get("id"), "title", g.get("title"),
                    "number", n, "address_id", a.get("id"), "total_integral", cost, "cdkey", "", "add_time", now()));
            o.put("order_sn", sn(o));
            return o.get("id");
        });
        on("user/Myorder/integral", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : where("integral_orders", "userid", r.user().get("id")))
                if (str(o.get("order_status")).equals(r.p("order_status"))) out.add(0, o);
            return out;
        });
        // The shops' side, which the app has no screen for: a shop delivers, finishes or refunds one of the session user's orders,
        // or turns down its refund with a refund_reply.
        on("standin/order/status", r -> {
            Map<String, Object> o = mine(r.p("table"), r);
            if (r.p("table").equals("orders")) setStatus(o, r.need("status", "缺少状态"));
            else o.put(r.p("table").equals("group_orders") ? "status" : "order_status", r.need("status", "缺少状态"));
            if (!r.p("refund_reply").isEmpty()) o.put("refund_reply", r.p("refund_reply"));
            return "1";
        });
    }

    /** A shop order's new status; paying (or sending cash on delivery) uses its red packet and gives the goods' points. */
    static void setStatus(Map<String, Object> o, String status) {
        if ("0".equals(o.get("order_status")) && status.equals("1")) {
            Map<String, Object> u = find("users", "id", o.get("userid")), b = find("bonuses", "id", o.get("bonus_id"));
            u.put("integral", points(u) + (int) dbl(o.get("send_integral")));
            if (b != null) b.put("status", "1");
        }
        o.put("order_status", status);
    }

    /** The shops of a shop_list priced from the catalogue: the app's goods ids and counts, the server's prices and delivery fees. */
    static List<Map<String, Object>> priced(Object shopList) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : list(shopList)) {
            Map<String, Object> in = map(o), s = find("shops", "id", in.get("shop_id"));
            if (s == null) throw fail("店铺不存在");
            List<Map<String, Object>> goods = new ArrayList<>();
            double amount = 0;
            int send = 0;
            for (Object go : list(in.get("goods_list"))) {
                Map<String, Object> gi = map(go), g = goods(gi.get("goods_id"));
                int n = (int) dbl(gi.get("num"));
                if (!str(g.get("shop_id")).equals(str(s.get("id"))) || n < 1) throw fail("商品信息有误");
                amount += n * dbl(g.get("now_price"));
                send += n * (int) dbl(g.get("send_integral"));
                goods.add(obj("goods_id", g.get("id"), "num", n, "title", g.get("title"), "subtitle", g.get("subtitle"),
                        "original_price", g.get("original_price"), "now_price", g.get("now_price"), "home_img", g.get("home_img")));
            }
            if (goods.isEmpty()) continue;
            double delivery = "on".equals(s.get("is_delivery")) ? dbl(s.get("delivery_price")) : 0;
            out.add(obj("shop_id", s.get("id"), "shop_name", s.get("shop_name"), "shop_logo", s.get("shop_logo"), "goods_amount", num(amount),
                    "delivery_price", num(delivery), "order_amount", num(amount + delivery), "bonus_money", 0, "goods_list", goods, "send_integral", send));
        }
        if (out.isEmpty()) throw fail("请选择商品");
        return out;
    }

    /** The shop an unused, unexpired red packet can go to (its own shop, or for one of every shop the first big enough), or null. */
    static Map<String, Object> bonusShop(Map<String, Object> b, List<Map<String, Object>> shops) {
        if (!"0".equals(b.get("status")) || dbl(b.get("end_time")) < System.currentTimeMillis() / 1000) return null;
        for (Map<String, Object> s : shops)
            if (("0".equals(str(b.get("shop_id"))) || str(b.get("shop_id")).equals(str(s.get("shop_id")))) && dbl(s.get("goods_amount")) >= dbl(b.get("money_limit"))) return s;
        return null;
    }

    /** Points the user can spend on a total (100 points to the yuan). */
    static int usable(Map<String, Object> u, double total) {
        return (int) Math.max(0, Math.min(points(u), Math.floor(total * 100)));
    }

    static int points(Map<String, Object> u) {
        return (int) dbl(u.get("integral"));
    }

    static String payType(String pay) {
        if (pay.equals("WXPAY")) throw fail("暂不支持微信支付，请选择其他支付方式");
        if (!pay.equals("ALIPAY") && !pay.equals("OUTLINEPAY")) throw fail("请选择支付方式");
        return pay;
    }

    /** The legacy Alipay order string for these orders (out_trade_no their numbers, total_fee the sum of key). */
    static String payInfo(List<Map<String, Object>> orders, String key) {
        List<String> sns = new ArrayList<>();
        for (Map<String, Object> o : orders) sns.add(str(o.containsKey("order_sn") ? o.get("order_sn") : o.get("id")));
        // Unlike a real Alipay order string, this one names sign_type "RSA" but carries no sign
        // field, nor service, notify_url or _input_charset, so the Alipay SDK could not verify or
        // process it.
        return "partner=\"2088000000000000\"&seller_id=\"pay@shop.example\"&out_trade_no=\"" + String.join(",", sns)
                + "\"&subject=\"订单支付\"&total_fee=\"" + String.format("%.2f", sum(orders, key)) + "\"&sign_type=\"RSA\"";
    }

    static String sn(Map<String, Object> o) {
        return now() + String.format("%04d", Long.parseLong(str(o.get("id"))));
    }

    /** The row of table with the id the request names (order_id or id), if it is the session user's. */
    static Map<String, Object> mine(String table, Req r) {
        Map<String, Object> u = r.user(), o = find(table, "id", r.p("order_id").isEmpty() ? r.p("id") : r.p("order_id"));
        if (o == null || !str(o.get("userid")).equals(str(u.get("id")))) throw fail("订单不存在");
        return o;
    }

    /** data with the user's default address (Own's first address) when he has one; left out otherwise, as the screens need. */
    static Map<String, Object> withAddress(Map<String, Object> u, Map<String, Object> data) {
        List<Map<String, Object>> a = where("addresses", "userid", u.get("id"));
        if (!a.isEmpty()) data.put("address", pick(a.get(0), "id", "address", "phone", "consigneename"));
        return data;
    }

    static Map<String, Object> goods(Object id) {
        Map<String, Object> g = find("goods", "id", id);
        if (g == null) throw fail("商品不存在");
        return g;
    }

    static Map<String, Object> groupbuy(Object id) {
        Map<String, Object> g = find("groupbuys", "id", id);
        if (g == null) throw fail("团购不存在");
        return g;
    }

    static Map<String, Object> groupOrder(Map<String, Object> u, Object groupId) {
        for (Map<String, Object> o : where("group_orders", "userid", u.get("id"))) if (str(o.get("group_id")).equals(str(groupId))) return o;
        return null;
    }

    /** An unpaid group order whose group has ended has timed out. */
    static String groupStatus(Map<String, Object> o) {
        String s = str(o.get("status"));
        return s.equals("2") && dbl(group(groupbuy(o.get("group_id")), null).get("end_time")) < System.currentTimeMillis() / 1000 ? "0" : s;
    }

    /** A group buy as the screens read it: counts from its orders, the price of the tier reached, its end, and mystatus ("1" joined). */
    static Map<String, Object> group(Map<String, Object> g, Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(g);
        List<Map<String, Object>> orders = where("group_orders", "group_id", g.get("id"));
        int registered = (int) dbl(g.get("register_base")) + orders.size(), sold = (int) dbl(g.get("sold_base"));
        for (Map<String, Object> o : orders) if (str(o.get("status")).matches("[345]")) sold++;
        Object price = g.get("o_price");
        for (Object t : list(g.get("number_price"))) if (dbl(map(t).get("number")) <= registered) price = map(t).get("price");
        m.putAll(obj("register_number", registered, "actual_number", sold, "actual_price", price, "end_time", START + 3600 * (long) dbl(g.get("hours")),
                "status", g.get("checked"), "mystatus", u != null && groupOrder(u, g.get("id")) != null ? "1" : "0"));
        return m;
    }

    static Map<String, Object> integralGoods(Object id) {
        Map<String, Object> g = find("integral_goods", "id", id);
        if (g == null) throw fail("商品不存在");
        return g;
    }

    static Map<String, Object> withSales(Map<String, Object> g) {
        Map<String, Object> m = new LinkedHashMap<>(g);
        m.put("sales", (int) dbl(g.get("reserve_sum")) - (int) dbl(g.get("reserve")));
        return m;
    }

    /** The count asked for, if that many can be had: at least one, at most max_buy (0: no limit) and what is in stock. */
    static int exchangeable(Map<String, Object> g, String num) {
        int n = num.matches("\\d{1,6}") ? Integer.parseInt(num) : 0, max = (int) dbl(g.get("max_buy"));
        if (n < 1) throw fail("请至少选择一件");
        if (max > 0 && n > max) throw fail("最多兑换" + max + "件");
        if (n > (int) dbl(g.get("reserve"))) throw fail("库存不足");
        return n;
    }

    static Object parse(String json) {
        try {
            return new JsonIn(json).value();
        } catch (RuntimeException e) {
            throw fail("数据格式不正确");
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        if (!(o instanceof Map)) throw fail("数据格式不正确");
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        if (!(o instanceof List)) throw fail("数据格式不正确");
        return (List<Object>) o;
    }

    static double sum(List<Map<String, Object>> rows, String key) {
        double d = 0;
        for (Map<String, Object> m : rows) d += dbl(m.get(key));
        return d;
    }

    /** A number from a value ("" and null are 0; anything else not a number is refused). */
    static double dbl(Object o) {
        String s = str(o).trim();
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw fail("数据格式不正确");
        }
    }

    /** Money as JSON: rounded to the cent, a whole number without decimals (the app hides a fee only when it is the integer 0). */
    static Object num(double d) {
        double r = Math.round(d * 100) / 100.0;
        return r == Math.rint(r) ? (Object) (long) r : (Object) r;
    }
}
