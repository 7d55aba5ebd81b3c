package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static stubserver.StubServer.map;
import static stubserver.StubServer.md5;
import static stubserver.StubServer.signed;

/**
 * The mall API (http://api.mall.example/api/v2/...): catalogue from data/mall/goods.json; tokens, carts,
 * addresses and orders kept in memory per user. Answers {ret 0|1, errorcode, errormsg, result}.
 */
public class MallApi implements HttpHandler {
    static class Data { List<Map<String, String>> categories, banners; List<Goods> goods; Map<String, String> pay; String avatar; }
    static class Goods { String goods_id, cat_id, goods_name, goods_img, goods_price, active_goods_price, active_goods_label; List<String> imgs, desc_imgs; List<Spec> specs; List<Sku> skus; }
    static class Spec { String spec_name; List<Map<String, String>> items; }
    static class Sku { String goods_sku_id, key, price; int limit_num; transient Goods goods; }
    static class Row { Sku sku; int num; boolean selected = true; Row(Sku s, int n) { sku = s; num = n; } }
    static class Addr { String id, consignee, mobile, province, city, district, address; }
    static class Order { String no, time, consignee, mobile, address, shippingName = "", invoiceNo = ""; int amount, pay, status, shipping; List<Row> rows; }
    static class User { String openid, token, defaultAddr; List<Row> cart = new ArrayList<>(); List<Addr> addrs = new ArrayList<>(); List<Order> orders = new ArrayList<>(); }

    private static final String[] PAY_TEXT = {"待付款", "已付款"}, ORDER_TEXT = {"待确认", "已确认", "已完成", "已取消"}, SHIP_TEXT = {"待发货", "已发货", "已收货"};
    private static final Data DATA;
    private static final Map<String, Goods> GOODS = new HashMap<>();
    private static final Map<String, Sku> SKUS = new HashMap<>();
    private static final Map<String, User> USERS = new HashMap<>(), TOKENS = new HashMap<>();
    private static final Map<String, Order> ORDERS = new HashMap<>();
    private static int seq;

    static {
        DATA = StubServer.read("mall/goods.json", Data.class);
        for (Goods g : DATA.goods) {
            GOODS.put(g.goods_id, g);
            for (Sku s : g.skus) {
                s.goods = g;
                SKUS.put(s.goods_sku_id, s);
            }
        }
    }

    /** Test hook: marks an order paid, as the payment service would report it. */
    public static synchronized void payOrder(String orderNo) {
        Order o = ORDERS.get(orderNo);
        o.pay = 1;
        o.status = 1;
    }

    /** Test hook: marks an order paid and shipped. */
    public static synchronized void shipOrder(String orderNo) {
        payOrder(orderNo);
        Order o = ORDERS.get(orderNo);
        o.shipping = 1;
        o.shippingName = "顺丰速运";
        o.invoiceNo = "SF" + orderNo;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        TreeMap<String, String> f = StubServer.form(ex);
        Object out;
        synchronized (MallApi.class) {
            try {
                out = answer(ex.getRequestURI().getPath(), f, ex.getRequestHeaders().getFirst("token"));
            } catch (NumberFormatException | NullPointerException e) {
                out = fail(400, "参数错误");
            }
        }
        if (out == null) StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else StubServer.json(ex, out);
    }

    private static Object answer(String path, TreeMap<String, String> f, String headerToken) {
        if (!signed(f)) return fail(403, "签名错误");
        switch (path) {
            case "/api/v2/auth/mytoken": {
                String openid = f.get("openid");
                if (openid == null || openid.isEmpty()) return fail(400, "缺少openid");
                User u = USERS.get(openid);
                if (u == null) {
                    u = new User();
                    u.openid = openid;
                    u.token = UUID.randomUUID().toString().replace("-", "");
                    USERS.put(openid, u);
                    TOKENS.put(u.token, u);
                }
                return ok(map("access_token", u.token));
            }
            case "/api/v2/mall/banner_list":
                return ok(map("list", DATA.banners));
            case "/api/v2/goods/category":
                return ok(DATA.categories);
            case "/api/v2/mall/goods/list": {
                String cat = f.get("cat_id");
                List<Object> all = new ArrayList<>();
                for (Goods g : DATA.goods) {
                    if (cat == null || cat.isEmpty() || cat.equals("0") || cat.equals(g.cat_id))
                        all.add(map("goods_id", g.goods_id, "goods_name", g.goods_name, "goods_price", g.goods_price,
                                "goods_img", g.goods_img, "active_goods_label", nz(g.active_goods_label)));
                }
                return ok(map("count_num", all.size(), "list", page(all, f)));
            }
            case "/api/v2/mall/goods/detail":
                return goodsDetail(GOODS.get(f.get("goods_id")));
        }
        if (!path.startsWith("/api/v2/mall/")) return null;
        String token = f.containsKey("token") ? f.get("token") : headerToken;
        User u = token == null ? null : TOKENS.get(token);
        if (u == null) return fail(401, "登录已失效，请重新登录");
        switch (path) {
            case "/api/v2/mall/user_profile": {
                int[] n = new int[3];
                for (Order o : u.orders) {
                    if (o.pay == 0 && o.status != 3) n[0]++;
                    else if (o.pay == 1 && o.shipping < 2) n[o.shipping + 1]++;
                }
                return ok(map("avatar", DATA.avatar, "nickname", "用户" + u.openid, "no_paid_count", "" + n[0],
                        "no_shipping_count", "" + n[1], "no_receive_count", "" + n[2], "cart_goods_total", "" + u.cart.size()));
            }
            case "/api/v2/mall/cart/add": {
                Sku s = SKUS.get(f.get("goods_sku_id"));
                if (s == null) return fail(404, "商品不存在");
                Row r = row(u, s.goods_sku_id);
                int n = num(f, "num") + (r == null ? 0 : r.num);
                String bad = checkNum(s, num(f, "num") < 1 ? 0 : n);
                if (bad != null) return fail(400, bad);
                if (r == null) u.cart.add(0, new Row(s, n));
                else r.num = n;
                return ok(map("total_num", "" + u.cart.size()));
            }
            case "/api/v2/mall/cart/list": {
                List<Object> list = new ArrayList<>();
                for (Row r : page(u.cart, f)) {
                    list.add(map("goods_sku_id", r.sku.goods_sku_id, "goods_id", r.sku.goods.goods_id, "goods_name", r.sku.goods.goods_name,
                            "key_name", keyName(r.sku), "key", r.sku.key, "price", r.sku.price, "goods_img", r.sku.goods.goods_img,
                            "num", "" + r.num, "limit_num", "" + r.sku.limit_num, "is_on_sale", "1", "is_selected", r.selected ? "1" : "0"));
                }
                Map<String, Object> m = cartSummary(u);
                m.put("list", list);
                return ok(m);
            }
            case "/api/v2/mall/cart/modify": {
                int action = num(f, "action");
                String skuId = f.get("goods_sku_id");
                Row r = row(u, skuId);
                if (action == 1 && (skuId == null || skuId.isEmpty())) {
                    for (Row x : u.cart) x.selected = num(f, "is_selected") == 1;
                } else if (r == null) {
                    return fail(404, "购物车中没有该商品");
                } else if (action == 1) {
                    r.selected = num(f, "is_selected") == 1;
                } else if (action == 2) {
                    u.cart.remove(r);
                } else if (action == 3) {
                    String bad = checkNum(r.sku, num(f, "num"));
                    if (bad != null) return fail(400, bad);
                    r.num = num(f, "num");
                } else {
                    return fail(400, "不支持的操作");
                }
                return ok(cartSummary(u));
            }
            case "/api/v2/mall/addr/list": {
                List<Object> list = new ArrayList<>();
                for (Addr a : page(sortedAddrs(u), f)) list.add(addrMap(u, a));
                return ok(map("total_num", u.addrs.size(), "list", list));
            }
            case "/api/v2/mall/addr/default": {
                Addr a = addr(u, u.defaultAddr);
                return ok(a == null ? new ArrayList<>() : Arrays.asList(addrMap(u, a)));
            }
            case "/api/v2/mall/addr/opt":
                return addrOpt(u, f);
            case "/api/v2/mall/order/confirm_mall_order": {
                List<Row> rows = new ArrayList<>();
                String bad = orderRows(u, f, rows);
                if (bad != null) return fail(400, bad);
                List<Object> infos = new ArrayList<>();
                for (Row r : rows) {
                    infos.add(map("goods_sku_id", r.sku.goods_sku_id, "goods_id", r.sku.goods.goods_id, "goods_name", r.sku.goods.goods_name,
                            "key_name", keyName(r.sku), "key", r.sku.key, "price", r.sku.price, "goods_img", r.sku.goods.goods_img, "goods_num", "" + r.num));
                }
                Addr a = addr(u, u.defaultAddr);
                return ok(map("goods_infos", infos, "total_price", BigDecimal.valueOf(total(rows), 2),
                        "address_info", a == null ? null : addrMap(u, a)));
            }
            case "/api/v2/mall/order/create_order": {
                List<Row> rows = new ArrayList<>();
                String bad = orderRows(u, f, rows);
                if (bad != null) return fail(400, bad);
                Addr a = addr(u, f.get("address_id"));
                if (a == null) return fail(400, "请选择收货地址");
                if (num(f, "order_amount") != total(rows)) return fail(400, "订单金额有误");
                Order o = new Order();
                Date now = new Date();
                o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", ++seq);
                o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
                o.amount = total(rows);
                o.rows = rows;
                o.consignee = a.consignee;
                o.mobile = a.mobile;
                o.address = nz(a.province) + nz(a.city) + nz(a.district) + nz(a.address);
                if ("2".equals(f.get("source"))) u.cart.removeAll(rows);
                u.orders.add(0, o);
                ORDERS.put(o.no, o);
                return ok(map("order_no", o.no, "order_amount", yuan(o.amount)));
            }
            case "/api/v2/mall/order/order_list": {
                int type = num(f, "order_type");
                List<Object> all = new ArrayList<>();
                for (Order o : u.orders) {
                    if (type == 0 || type == 1 && o.pay == 0 && o.status != 3 || type > 1 && o.pay == 1 && o.shipping == type - 2)
                        all.add(orderMap(o));
                }
                return ok(map("total_num", all.size(), "list", page(all, f)));
            }
        }
        Order o = ORDERS.get(f.get("order_no"));
        if (o == null || !u.orders.contains(o)) return path.startsWith("/api/v2/mall/order/") ? fail(404, "订单不存在") : null;
        switch (path) {
            case "/api/v2/mall/order/order_detail":
                return ok(orderMap(o));
            case "/api/v2/mall/order/pay_order":
                return payOrder(o, f.get("pay_code"));
            case "/api/v2/mall/order/update_order_info":
                if (num(f, "action") != 1) return fail(400, "不支持的操作");
                if (o.pay != 1 || o.shipping != 1) return fail(400, "订单尚未发货");
                o.shipping = 2;
                o.status = 2;
                return ok(map("order_no", o.no));
        }
        return null;
    }

    private static Object goodsDetail(Goods g) {
        if (g == null) return fail(404, "商品不存在");
        List<Object> specs = new ArrayList<>(), skus = new ArrayList<>();
        for (Spec s : g.specs) {
            List<Object> items = new ArrayList<>();
            for (Map<String, String> it : s.items)
                items.add(map("item_id", it.get("item_id"), "item_name", it.get("item_name"), "is_selected", items.isEmpty() ? 1 : 0));
            specs.add(map("spec_name", s.spec_name, "spec_item_list", items));
        }
        for (Sku s : g.skus) skus.add(map("goods_sku_id", s.goods_sku_id, "key", s.key, "price", s.price));
        return ok(map("goods_id", g.goods_id, "goods_name", g.goods_name, "goods_img", g.goods_img, "goods_price", g.goods_price,
                "active_goods_price", g.active_goods_price == null ? "0" : g.active_goods_price, "active_goods_label", nz(g.active_goods_label),
                "goods_detail_imgs", g.imgs, "goods_desc_imgs", g.desc_imgs, "goods_spec_list", specs, "goods_sku_list", skus));
    }

    /** addr_type 1 add, 2 edit (is_default 1 makes it the default), 3 delete. */
    private static Object addrOpt(User u, Map<String, String> f) {
        int type = num(f, "addr_type");
        Addr a = type == 1 ? new Addr() : addr(u, f.get("address_id"));
        if (a == null || type < 1 || type > 3) return fail(400, type == 3 || type == 2 ? "地址不存在" : "不支持的操作");
        if (type == 3) {
            u.addrs.remove(a);
            if (a.id.equals(u.defaultAddr)) u.defaultAddr = u.addrs.isEmpty() ? null : u.addrs.get(0).id;
            return ok(map("address_id", a.id));
        }
        if (nz(f.get("consignee")).trim().isEmpty() || nz(f.get("mobile")).trim().isEmpty() || nz(f.get("address")).trim().isEmpty())
            return fail(400, "收货信息不完整");
        a.consignee = f.get("consignee");
        a.mobile = f.get("mobile");
        a.province = f.get("province");
        a.city = f.get("city");
        a.district = f.get("district");
        a.address = f.get("address");
        if (type == 1) {
            a.id = "" + (++seq);
            u.addrs.add(0, a);
        }
        if (num(f, "is_default") == 1 || u.defaultAddr == null) u.defaultAddr = a.id;
        return ok(map("address_id", a.id));
    }

    /** The order's rows: source 1 buys goods_sku_id × goods_num now, source 2 the selected cart rows. */
    private static String orderRows(User u, Map<String, String> f, List<Row> rows) {
        String source = f.get("source");
        if ("1".equals(source)) {
            Sku s = SKUS.get(f.get("goods_sku_id"));
            if (s == null) return "商品不存在";
            int n = num(f, "goods_num");
            String bad = checkNum(s, n);
            if (bad != null) return bad;
            rows.add(new Row(s, n));
        } else if ("2".equals(source)) {
            for (Row r : u.cart) if (r.selected) rows.add(r);
            if (rows.isEmpty()) return "没有要结算的商品";
        } else {
            return "参数错误";
        }
        return null;
    }

    private static Object payOrder(Order o, String payCode) {
        if (o.pay != 0 || o.status == 3) return fail(400, "订单无需支付");
        long ts = System.currentTimeMillis() / 1000;
        Map<String, String> pay = DATA.pay;
        if ("weixin".equals(payCode)) {
            TreeMap<String, Object> wx = new TreeMap<>();
            wx.put("appid", pay.get("wx_appid"));
            wx.put("noncestr", md5(o.no + ts).substring(0, 16));
            wx.put("package", "Sign=WXPay");
            wx.put("partnerid", pay.get("wx_partnerid"));
            wx.put("prepayid", "wx" + ts + o.no);
            wx.put("timestamp", ts);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : wx.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            wx.put("sign", md5(sb + "key=" + pay.get("wx_key")).toUpperCase());
            return ok(map("wx_pay_info", wx));
        }
        if ("alipay".equals(payCode)) {
            String biz = StubServer.GSON.toJson(map("out_trade_no", o.no, "total_amount", yuan(o.amount), "subject", o.rows.get(0).sku.goods.goods_name));
            try {
                String order = "app_id=" + pay.get("ali_app_id") + "&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                        + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + ts + "&version=1.0";
                return ok(map("ali_pay_info", order + "&sign=" + md5(order + pay.get("ali_key"))));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return fail(400, "不支持的支付方式");
    }

    private static Map<String, Object> orderMap(Order o) {
        List<Object> goods = new ArrayList<>();
        for (Row r : o.rows) {
            goods.add(map("goods_sku_id", r.sku.goods_sku_id, "goods_id", r.sku.goods.goods_id, "goods_name", r.sku.goods.goods_name,
                    "spec_key_name", keyName(r.sku), "spec_key", r.sku.key, "goods_price", r.sku.price, "goods_img", r.sku.goods.goods_img, "goods_num", "" + r.num));
        }
        return map("order_no", o.no, "order_time", o.time, "order_amount", yuan(o.amount),
                "pay_status", "" + o.pay, "order_status", "" + o.status, "shipping_status", "" + o.shipping,
                "pay_status_text", PAY_TEXT[o.pay], "order_status_text", ORDER_TEXT[o.status], "shipping_status_text", SHIP_TEXT[o.shipping],
                "shipping_name", o.shippingName, "invoice_no", o.invoiceNo, "consignee", o.consignee, "mobile", o.mobile, "address", o.address,
                "order_goods_info", goods);
    }

    private static Map<String, Object> cartSummary(User u) {
        int fen = 0;
        boolean all = !u.cart.isEmpty();
        for (Row r : u.cart) {
            if (r.selected) fen += fen(r.sku.price) * r.num;
            else all = false;
        }
        return map("total_price", yuan(fen), "periodic_payment", yuan((fen + 11) / 12), "is_select_all", all ? 1 : 0, "total_count", u.cart.size());
    }

    private static Map<String, Object> addrMap(User u, Addr a) {
        return map("address_id", a.id, "consignee", a.consignee, "mobile", a.mobile, "province", a.province, "city", a.city,
                "district", a.district, "address", a.address, "country", "中国", "is_default", a.id.equals(u.defaultAddr) ? "1" : "0");
    }

    /** The default address first, then the others newest first. */
    private static List<Addr> sortedAddrs(User u) {
        List<Addr> l = new ArrayList<>(u.addrs);
        Addr d = addr(u, u.defaultAddr);
        if (d != null) {
            l.remove(d);
            l.add(0, d);
        }
        return l;
    }

    private static Addr addr(User u, String id) {
        for (Addr a : u.addrs) if (a.id.equals(id)) return a;
        return null;
    }

    private static Row row(User u, String skuId) {
        for (Row r : u.cart) if (r.sku.goods_sku_id.equals(skuId)) return r;
        return null;
    }

    private static String checkNum(Sku s, int n) {
        if (n < 1) return "请选择合适的购买数量";
        return n > s.limit_num ? "超出限购数量（" + s.limit_num + "件）" : null;
    }

    /** Spec item names of a SKU, in spec order. */
    private static String keyName(Sku s) {
        List<String> ids = Arrays.asList(s.key.split("_"));
        StringBuilder sb = new StringBuilder();
        for (Spec sp : s.goods.specs)
            for (Map<String, String> it : sp.items)
                if (ids.contains(it.get("item_id"))) sb.append(sb.length() == 0 ? "" : " ").append(it.get("item_name"));
        return sb.toString();
    }

    private static int total(List<Row> rows) {
        int fen = 0;
        for (Row r : rows) fen += fen(r.sku.price) * r.num;
        return fen;
    }

    private static int fen(String yuan) {
        return new BigDecimal(yuan).movePointRight(2).intValueExact();
    }

    private static String yuan(int fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static <T> List<T> page(List<T> l, Map<String, String> f) {
        int limit = f.containsKey("limit") ? num(f, "limit") : 20, from = num(f, "page") * limit;
        return from >= l.size() || from < 0 ? new ArrayList<T>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + limit)));
    }

    private static int num(Map<String, String> f, String k) {
        return Integer.parseInt(f.get(k).trim());
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static Map<String, Object> ok(Object result) {
        return map("ret", 0, "errorcode", 0, "errormsg", "", "result", result);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return map("ret", 1, "errorcode", code, "errormsg", msg);
    }
}
