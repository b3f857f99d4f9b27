// Stand-in for the shop's HTTP server (own code); it runs only in tests and stubs/start.
package shopstub;

import com.google.gson.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

/** The shop's state, loaded from the seed file, and the answer to every call. Callers hold a lock. */
final class Shop {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] GOODS_KEYS = {"goods_id", "merchant_id", "cat_id", "goods_name", "goods_code", "img",
            "tmp_img", "clicknum", "old_price", "price", "inventory", "sales_volume", "virtual_volume"};
    static final String[] ROW_KEYS = {"order_detail_id", "order_id", "order_num", "merchant_id", "user_id", "goods_id",
            "goods_name", "sku", "price", "num", "allprice", "img", "status", "create_time", "pay_time", "deliver_time",
            "finish_time", "comment_time", "refund_time", "refund_success_time", "refund_fail_time",
            "refund_success_time2", "drawback_reason", "drawback_img", "drawback_refuse_reason", "refund_express_number"};
    static final String[] ADDRESS_KEYS = {"id", "consignee", "is_default", "province", "city", "county",
            "detail_address", "contact_number", "postcode", "company", "user_id"};
    static final String[] ADDRESS_FIELDS = {"consignee", "contact_number", "province", "city", "county",
            "detail_address", "postcode", "company"};

    /** An error answer: code 1 with this message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg, null, false, false);
        }
    }

    /** A record of text fields (every field the app reads is text). */
    static class Rec extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;

        Rec set(String... kv) {
            for (int i = 0; i < kv.length; i += 2) {
                put(kv[i], kv[i + 1]);
            }
            return this;
        }

        int num(String key) {
            return Integer.parseInt(get(key));
        }

        boolean is(String key, String value) {
            return get(key) != null && get(key).equals(value);
        }

        /** The given fields ("" when unset), or all of them. */
        JsonObject json(String... keys) {
            JsonObject o = new JsonObject();
            for (String k : keys.length == 0 ? keySet().toArray(new String[0]) : keys) {
                o.addProperty(k, getOrDefault(k, ""));
            }
            return o;
        }
    }

    /** Goods fields, plus is_top, is_sale, postage and description; attributes and SKUs beside. */
    static final class Goods extends Rec {
        private static final long serialVersionUID = 1L;
        final List<String> attrNames = new ArrayList<>();
        final List<List<String>> attrValues = new ArrayList<>();
        final List<Sku> skus = new ArrayList<>();
    }

    /** A skulist row (goods_sku_id, goods_id, sku, price, inventory, img) and its values in attribute order. */
    static final class Sku extends Rec {
        private static final long serialVersionUID = 1L;
        List<String> values;
    }

    /** One goods of an order being placed. */
    private static final class Item {
        Goods g;
        Sku k;
        int n;
        Rec cartRow;
    }

    private final String secret;
    private final JsonObject seed;
    private final List<String[]> cats = new ArrayList<>();
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Rec> users = new HashMap<>();
    private final List<Rec> addresses = new ArrayList<>();
    private final List<Rec> cart = new ArrayList<>();
    private final List<Rec> orders = new ArrayList<>();
    private final List<Rec> rows = new ArrayList<>();
    private final List<Rec> draws = new ArrayList<>();
    private final Map<String, Integer> seq = new HashMap<>();

    Shop(Path file) throws java.io.IOException {
        seed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        secret = seed.get("sign_secret").getAsString();
        for (JsonElement e : seed.getAsJsonArray("cats")) {
            cats.add(arr(e));
        }
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            JsonObject o = e.getAsJsonObject();
            Rec v = rec(o);
            Goods g = new Goods();
            String id = v.get("id");
            g.set("goods_id", id, "merchant_id", merchant("id"), "cat_id", v.get("cat"), "goods_name", v.get("name"),
                    "goods_code", String.format("JF%04d", v.num("id")), "img", "/uploads/goods/" + id + ".png",
                    "tmp_img", "/uploads/goods/" + id + "-s.png", "clicknum", String.valueOf(v.num("sales") * 3 + 40),
                    "old_price", v.get("old"), "price", v.get("price"), "inventory", v.get("inv"),
                    "sales_volume", v.get("sales"), "virtual_volume", String.valueOf(v.num("sales") + 100),
                    "postage", v.getOrDefault("post", "0.00"), "is_top", v.containsKey("top") ? "Y" : "N",
                    "is_sale", v.containsKey("sale") ? "Y" : "N", "description", v.get("desc"));
            List<List<String>> combos = List.of(List.of());
            for (JsonElement a : o.has("attrs") ? o.getAsJsonArray("attrs") : new JsonArray()) {
                List<String> values = new ArrayList<>(List.of(arr(a)));
                g.attrNames.add(values.remove(0));
                g.attrValues.add(values);
                List<List<String>> next = new ArrayList<>();
                for (List<String> c : combos) {
                    for (String value : values) {
                        List<String> n = new ArrayList<>(c);
                        n.add(value);
                        next.add(n);
                    }
                }
                combos = next;
            }
            for (int i = 0; i < combos.size() && !g.attrNames.isEmpty(); i++) {
                String[] priceImg = arr(o.getAsJsonArray("skus").get(i));
                Sku k = new Sku();
                k.values = combos.get(i);
                StringBuilder text = new StringBuilder();
                for (int a = 0; a < k.values.size(); a++) {
                    text.append(",{\"attribute_id\":").append(a + 1).append(",\"value\":\"").append(k.values.get(a)).append("\"}");
                }
                // Exactly the text the app builds from the chosen values.
                k.set("goods_sku_id", next("sku"), "goods_id", id, "sku", "[" + text.substring(1) + "]", "price", priceImg[0],
                        "inventory", String.valueOf(v.num("inv") / combos.size()), "img", priceImg[1]);
                g.skus.add(k);
            }
            goods.put(id, g);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(e.getAsJsonObject().get("token").getAsString(), rec(e.getAsJsonObject()));
        }
        for (JsonElement e : seed.getAsJsonArray("addresses")) {
            addresses.add(rec(e.getAsJsonObject()));
            next("address");
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            Rec v = rec(e.getAsJsonObject());
            LocalDateTime t = LocalDateTime.parse(v.get("time"), TIME);
            Rec order = newOrder(v.get("user"), address(v.get("user"), v.get("addr")), v.get("remark"), t);
            order.put("express_number", v.get("express"));
            for (JsonElement it : e.getAsJsonObject().getAsJsonArray("items")) {
                JsonArray item = it.getAsJsonArray();
                Goods g = goods.get(item.get(0).getAsString());
                Sku k = item.size() > 2 ? g.skus.get(item.get(2).getAsInt()) : null;
                String status = v.get("status");
                addRow(order, g, k, item.get(1).getAsInt(), status, t.format(TIME)).set(
                        "deliver_time", status.equals("2") ? "" : t.plusDays(1).format(TIME),
                        "finish_time", status.equals("4") ? t.plusDays(6).format(TIME) : "");
            }
        }
    }

    /** The answer to c=cls&a=action with the request's parameters (query and form fields). */
    JsonObject answer(String cls, String action, Map<String, String> p) {
        try {
            switch (cls + "." + action) {
                case "PointGoods.getGoodsList": return ok(list(goodsList(p)));
                case "PointGoods.getGoodsMsg": return ok(goodsMsg(goods(p.get("goods_id"))));
                case "PointGoodsCat.getSubListByParent": return ok(list(subCats(text(p, "pid"))));
                case "Banner.getBannerList": return ok(list(bannerList(text(p, "cat_id"))));
                case "PointShopcart.add": return cartAdd(p);
                case "PointShopcart.getShopcartList": return ok(list(cartList(user(p))));
                case "PointShopcart.delete": return cartDelete(p);
                case "PointOrder.order": return placeOrder(p, false);
                case "PointOrder.orderByShopcart": return placeOrder(p, true);
                case "PointOrder.getPayForm": return payForm(p);
                case "PointOrder.getOrderList": return ok(list(orderList(user(p), text(p, "status"))));
                case "PointOrder.getOrderMsg": return orderMsg(p);
                case "PointOrder.confirmOrder": return receive(p, false);
                case "PointOrder.delayReceiving": return receive(p, true);
                case "UserAddress.getAddressList": return ok(list(addressList(user(p))));
                case "UserAddress.addAddress": return saveAddress(p, false);
                case "UserAddress.editAddress": return saveAddress(p, true);
                case "Article.getArticleMsg": return articleMsg(text(p, "article_id"));
                case "UserBalanceRecord.drawStatistics": return drawStatistics(p);
                case "UserDrawApply.draw": return draw(p);
                case "User.bindAlipay": return bindAlipay(p);
                case "User.getUserInfo": return ok(userInfo(user(p)));
                case "User.getShareInfo": return shareInfo(user(p));
                default: throw new Fail("接口不存在");
            }
        } catch (Fail f) {
            JsonObject r = ok(f.getMessage(), new JsonObject());
            r.addProperty("code", 1);
            return r;
        }
    }

    // ---- goods, categories, banners

    private JsonArray goodsList(Map<String, String> p) {
        String name = text(p, "goods_name").toLowerCase();
        String cat = text(p, "cat_id");
        List<Goods> hits = new ArrayList<>();
        for (Goods g : goods.values()) {
            String gc = g.get("cat_id");
            if (g.get("goods_name").toLowerCase().contains(name) && (!"Y".equals(p.get("is_top")) || g.is("is_top", "Y"))
                    && (!"Y".equals(p.get("is_sale")) || g.is("is_sale", "Y"))
                    && (cat.isEmpty() || cat.equals(gc) || cats.stream().anyMatch(c -> c[0].equals(gc) && c[2].equals(cat)))) {
                hits.add(g);
            }
        }
        int per = Math.max(1, number(p.get("per"), 10));
        long from = (Math.max(1, number(p.get("p"), 1)) - 1L) * per;
        JsonArray out = new JsonArray();
        for (long i = from; i < hits.size() && i < from + per; i++) {
            out.add(hits.get((int) i).json(GOODS_KEYS));
        }
        return out;
    }

    private JsonObject goodsMsg(Goods g) {
        String id = g.get("goods_id");
        JsonObject data = new JsonObject();
        data.add("imglist", new JsonArray());
        for (int i = 1; i <= 2 + g.num("goods_id") % 2; i++) {
            data.getAsJsonArray("imglist").add(obj("goods_img_id", id + "0" + i, "title", g.get("goods_name") + i,
                    "img", i == 1 ? g.get("img") : "/uploads/goods/" + id + "-" + i + ".png"));
        }
        data.add("skulist", new JsonArray());
        g.skus.forEach(k -> data.getAsJsonArray("skulist").add(k.json()));
        JsonArray attrs = new JsonArray();
        for (int i = 0; i < g.attrNames.size(); i++) {
            JsonObject a = obj("attribute_id", "", "attribute_name", g.attrNames.get(i), "value_list", GSON.toJson(g.attrValues.get(i)));
            a.addProperty("attribute_id", i + 1);
            attrs.add(a);
        }
        JsonObject msg = g.json(GOODS_KEYS);
        put(msg, "description", g.get("description"), "content", "<p>" + g.get("description") + "</p><p><img src=\"http://"
                + "www.pointshop.example/uploads/goods/" + id + "-d.png\"></p>", "postage", g.get("postage"),
                "is_sku", g.skus.isEmpty() ? "N" : "Y", "sku_arr", GSON.toJson(attrs));
        data.add("goodsMsg", msg);
        return data;
    }

    private JsonArray subCats(String pid) {
        JsonArray out = new JsonArray();
        cats.stream().filter(c -> c[2].equals(pid)).sorted((x, y) -> Integer.parseInt(x[3]) - Integer.parseInt(y[3]))
                .forEach(c -> out.add(obj("cat_id", c[0], "cat_name", c[1], "img", "/uploads/cat/" + c[0] + ".png",
                        "sort", c[3], "is_show", "Y", "parent_id", c[2])));
        return out;
    }

    private JsonArray bannerList(String catId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            String[] b = arr(e);
            if (b[1].equals(catId)) {
                out.add(obj("img", "/uploads/banner/" + b[0] + ".png"));
            }
        }
        return out;
    }

    // ---- cart

    private JsonObject cartAdd(Map<String, String> p) {
        Rec u = user(p);
        Goods g = goods(p.get("goods_id"));
        int n = count(p.get("goods_num"));
        Sku k = sku(g, p.get("goods_sku"));
        String skuText = k == null ? "" : k.get("sku");
        Rec row = cartRow(u, g.get("goods_id"), skuText);
        if (row == null) {
            cart.add(row = new Rec().set("id", next("cart"), "user_id", u.get("user_id"), "goods_id", g.get("goods_id"),
                    "goods_num", "0", "goods_sku", skuText));
        }
        row.put("goods_num", String.valueOf(row.num("goods_num") + n));
        return ok("加入购物车成功", row.json("id", "goods_num"));
    }

    private Rec cartRow(Rec u, String goodsId, String skuText) {
        for (Rec row : cart) {
            if (row.is("user_id", u.get("user_id")) && row.is("goods_id", goodsId) && row.is("goods_sku", skuText)) {
                return row;
            }
        }
        return null;
    }

    private JsonArray cartList(Rec u) {
        JsonArray out = new JsonArray();
        for (int i = cart.size() - 1; i >= 0; i--) {
            Rec row = cart.get(i);
            if (!row.is("user_id", u.get("user_id"))) {
                continue;
            }
            Goods g = goods.get(row.get("goods_id"));
            Sku k = findSku(g, row.get("goods_sku"));
            JsonArray skuArr = new JsonArray();
            for (int a = 0; k != null && a < k.values.size(); a++) {
                skuArr.add(obj("attribute_id", String.valueOf(a + 1), "attribute_name", g.attrNames.get(a),
                        "value", k.values.get(a)));
            }
            JsonObject o = row.json("id", "user_id");
            g.json("merchant_id", "goods_id", "goods_num", "goods_name", "img", "tmp_img", "old_price", "price",
                    "clicknum", "inventory", "sales_volume", "virtual_volume").entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            put(o, "goods_num", row.get("goods_num"), "img", image(g, k), "price", String.valueOf(price(g, k)),
                    "sku_str", k == null ? "" : String.join(" ", k.values), "sku_arr", GSON.toJson(skuArr),
                    "goods_sku", row.get("goods_sku"), "postage", g.get("postage"));
            out.add(o);
        }
        return out;
    }

    private JsonObject cartDelete(Map<String, String> p) {
        Rec row = cartRow(user(p), text(p, "goods_id"), p.getOrDefault("goods_sku", ""));
        check(cart.remove(row), "购物车中没有该商品");
        return ok("删除成功", new JsonObject());
    }

    // ---- orders

    private JsonObject placeOrder(Map<String, String> p, boolean fromCart) {
        Rec u = user(p);
        List<Item> items = new ArrayList<>();
        if (fromCart) {
            JsonArray list = new JsonArray();
            try {
                list = JsonParser.parseString(text(p, "goodslist")).getAsJsonArray();
            } catch (RuntimeException e) {
                // left empty
            }
            check(list.size() > 0, "请选择商品");
            for (JsonElement e : list) {
                Rec wanted = e.isJsonObject() ? rec(e.getAsJsonObject()) : new Rec();
                Item it = new Item();
                for (Rec r : cart) {
                    it.cartRow = r.is("id", wanted.get("shopcart_id")) && r.is("user_id", u.get("user_id")) ? r : it.cartRow;
                }
                check(it.cartRow != null, "购物车商品不存在");
                it.g = goods.get(it.cartRow.get("goods_id"));
                it.k = findSku(it.g, it.cartRow.get("goods_sku"));
                it.n = count(wanted.get("goods_num"));
                items.add(it);
            }
        } else {
            Item it = new Item();
            it.g = goods(p.get("goods_id"));
            it.n = count(p.get("num"));
            it.k = sku(it.g, p.get("goods_sku"));
            items.add(it);
        }
        Rec address = address(u.get("user_id"), text(p, "address_id"));
        check(address != null, "请选择地址");
        long total = 0;
        BigDecimal postage = BigDecimal.ZERO;
        for (Item it : items) {
            total += (long) price(it.g, it.k) * it.n;
            postage = postage.add(new BigDecimal(it.g.get("postage")).multiply(BigDecimal.valueOf(it.n)));
        }
        check(total <= u.num("points"), "积分不足");
        u.put("points", String.valueOf(u.num("points") - total));
        Rec order = newOrder(u.get("user_id"), address, text(p, "remark"), LocalDateTime.now());
        for (Item it : items) {
            it.g.set("inventory", String.valueOf(it.g.num("inventory") - it.n), "sales_volume",
                    String.valueOf(it.g.num("sales_volume") + it.n), "virtual_volume", String.valueOf(it.g.num("virtual_volume") + it.n));
            cart.remove(it.cartRow);
            addRow(order, it.g, it.k, it.n, postage.signum() > 0 ? "1" : "2", now());
        }
        return ok("下单成功", obj("order_num", order.get("order_num"), "all_postage", money(postage)));
    }

    private Rec newOrder(String userId, Rec address, String remark, LocalDateTime t) {
        String id = next("order");
        Rec o = new Rec().set("order_id", id, "order_num", "P" + t.format(DateTimeFormatter.BASIC_ISO_DATE)
                + String.format("%04d", Integer.parseInt(id)), "user_id", userId, "express_number", "", "remark", remark);
        for (String k : ADDRESS_FIELDS) {
            o.put(k, address.get(k));
        }
        orders.add(o);
        return o;
    }

    private Rec addRow(Rec o, Goods g, Sku k, int n, String status, String time) {
        Rec r = new Rec();
        for (String key : ROW_KEYS) {
            r.put(key, "");
        }
        int price = price(g, k);
        rows.add(r.set("order_detail_id", next("row"), "order_id", o.get("order_id"), "order_num", o.get("order_num"),
                "merchant_id", g.get("merchant_id"), "user_id", o.get("user_id"), "goods_id", g.get("goods_id"),
                "goods_name", g.get("goods_name"), "sku", k == null ? "" : String.join(";;", k.values),
                "price", String.valueOf(price), "num", String.valueOf(n), "allprice", String.valueOf((long) price * n),
                "img", image(g, k), "status", status, "create_time", time, "pay_time", status.equals("1") ? "" : time,
                "postage", g.get("postage")));
        return r;
    }

    private List<Rec> rowsOf(Rec order) {
        List<Rec> list = new ArrayList<>();
        rows.stream().filter(r -> r.is("order_id", order.get("order_id"))).forEach(list::add);
        return list;
    }

    private static BigDecimal postage(List<Rec> list) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Rec r : list) {
            sum = sum.add(new BigDecimal(r.get("postage")).multiply(new BigDecimal(r.get("num"))));
        }
        return sum;
    }

    private JsonObject payForm(Map<String, String> p) {
        Rec u = user(p);
        Rec order = null;
        for (Rec o : orders) {
            order = o.is("order_num", text(p, "order_num")) && o.is("user_id", u.get("user_id")) ? o : order;
        }
        check(order != null, "订单不存在");
        String method = text(p, "pay_method");
        check(method.equals("alipay") || method.equals("balance"), "请选择支付方式");
        List<Rec> list = rowsOf(order);
        check(list.get(0).is("status", "1"), "该订单已支付");
        String num = order.get("order_num");
        BigDecimal postage = postage(list);
        if (method.equals("alipay")) {
            return ok("获取支付参数成功", obj("order_num", num, "pay_parameters", "out_trade_no=" + num + "&total_amount="
                    + money(postage) + "&subject=" + URLEncoder.encode("积分商城邮费", StandardCharsets.UTF_8)
                    + "&product_code=QUICK_MSECURITY_PAY&timestamp=" + URLEncoder.encode(now(), StandardCharsets.UTF_8)));
        }
        BigDecimal balance = new BigDecimal(u.get("balance"));
        check(balance.compareTo(postage) >= 0, "余额不足");
        u.put("balance", money(balance.subtract(postage)));
        String now = now();
        list.forEach(r -> r.set("status", "2", "pay_time", now));
        return ok("支付成功", obj("order_num", num, "balance", u.get("balance")));
    }

    private JsonArray orderList(Rec u, String status) {
        JsonArray out = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            Rec r = rows.get(i);
            if (r.is("user_id", u.get("user_id")) && (status.isEmpty() || r.is("status", status))) {
                out.add(r.json(ROW_KEYS));
            }
        }
        return out;
    }

    private JsonObject orderMsg(Map<String, String> p) {
        Rec o = null;
        for (Rec x : orders) {
            o = x.is("order_id", text(p, "order_id")) ? x : o;
        }
        check(o != null, "订单不存在");
        List<Rec> list = rowsOf(o);
        for (Rec r : new ArrayList<>(list)) {
            if (r.is("order_detail_id", text(p, "order_detail_id"))) {
                list.remove(r);
                list.add(0, r);
            }
        }
        JsonArray detail = new JsonArray();
        long all = 0;
        for (Rec r : list) {
            JsonObject d = r.json(ROW_KEYS);
            put(d, "postage", r.get("postage"), "merchant_name", merchant("name"), "merchant_service_tel", merchant("tel"));
            detail.add(d);
            all += Long.parseLong(r.get("allprice"));
        }
        JsonObject msg = o.json("order_id", "user_id", "order_num", "company", "consignee", "contact_number", "postcode",
                "express_number", "remark");
        put(msg, "title", list.get(0).get("goods_name"), "allprice", String.valueOf(all), "address", String.join(" ",
                o.get("province"), o.get("city"), o.get("county"), o.get("detail_address")),
                "detail", GSON.toJson(detail));
        JsonObject data = new JsonObject();
        data.add("orderMsg", msg);
        return ok(data);
    }

    /** confirmOrder (delay false) or delayReceiving (delay true) of the user's shipped order row. */
    private JsonObject receive(Map<String, String> p, boolean delay) {
        Rec u = user(p);
        Rec row = null;
        for (Rec r : rows) {
            row = r.is("order_detail_id", text(p, "order_detail_id")) && r.is("user_id", u.get("user_id")) ? r : row;
        }
        check(row != null, "订单不存在");
        check(row.is("status", "3"), delay ? "该订单不能延长收货" : "该订单不能确认收货");
        if (delay) {
            check(row.put("delayed", "Y") == null, "已延长过收货时间");
            return ok("延长收货成功", row.json("order_detail_id", "status"));
        }
        row.set("status", "4", "finish_time", now());
        return ok("确认收货成功", row.json("order_detail_id", "status"));
    }

    // ---- addresses

    private JsonArray addressList(Rec u) {
        JsonArray out = new JsonArray();
        for (String def : new String[] {"Y", "N"}) {
            for (Rec a : addresses) {
                if (a.is("user_id", u.get("user_id")) && def.equals("Y") == a.is("is_default", "Y")) {
                    out.add(a.json(ADDRESS_KEYS));
                }
            }
        }
        return out;
    }

    private Rec address(String userId, String id) {
        return addresses.stream().filter(a -> a.is("user_id", userId) && a.is("id", id)).findFirst().orElse(null);
    }

    private JsonObject saveAddress(Map<String, String> p, boolean edit) {
        Rec u = user(p);
        String userId = u.get("user_id");
        Rec a = address(userId, text(p, "address_id"));
        check(a != null || !edit, "地址不存在");
        check(!text(p, "consignee").isEmpty(), "请填写收货人");
        check(!text(p, "contact_number").isEmpty(), "请填写手机号码");
        check(!text(p, "detail_address").isEmpty(), "请填写详细地址");
        if (!edit) {
            a = new Rec().set("id", next("address"), "user_id", userId);
            addresses.add(a);
        }
        for (String k : ADDRESS_FIELDS) {
            a.put(k, text(p, k));
        }
        if ("Y".equals(p.get("is_default"))) {
            addresses.stream().filter(x -> x.is("user_id", userId)).forEach(x -> x.put("is_default", "N"));
        }
        a.put("is_default", text(p, "is_default"));
        return ok(edit ? "修改成功" : "添加成功", a.json("id"));
    }

    // ---- article, balances, withdrawal, binding, share

    private JsonObject articleMsg(String id) {
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            Rec a = rec(e.getAsJsonObject());
            if (a.is("id", id)) {
                JsonObject data = new JsonObject();
                data.add("article_msg", obj("article_id", id, "title", a.get("title"), "content", a.get("content")));
                return ok(data);
            }
        }
        throw new Fail("文章不存在");
    }

    private JsonObject drawStatistics(Map<String, String> p) {
        Rec u = user(p);
        String type = text(p, "type");
        check(type.equals("1") || type.equals("2"), "提现类型错误");
        return ok(obj("amount", money(new BigDecimal(u.get("rebate" + type)))));
    }

    private JsonObject draw(Map<String, String> p) {
        StringBuilder signed = new StringBuilder(secret);
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!List.of("sign", "c", "a").contains(e.getKey())) {
                signed.append(e.getKey()).append(e.getValue());
            }
        }
        check(md5(signed.append(secret).toString()).equals(p.get("sign")), "签名错误");
        Rec u = user(p);
        check(!text(p, "account").isEmpty(), "请先绑定支付宝");
        BigDecimal amount = BigDecimal.ZERO;
        try {
            amount = new BigDecimal(text(p, "money"));
        } catch (NumberFormatException e) {
            // left zero
        }
        check(amount.signum() > 0 && amount.stripTrailingZeros().scale() <= 2, "提现金额有误");
        String type = text(p, "draw_type");
        check(type.equals("1") || type.equals("2"), "提现类型错误");
        BigDecimal balance = new BigDecimal(u.get("rebate" + type));
        check(amount.compareTo(balance) <= 0, "可提现金额不足");
        u.put("rebate" + type, money(balance.subtract(amount)));
        Rec d = new Rec().set("id", String.valueOf(draws.size() + 1), "user_id", u.get("user_id"), "draw_type", type,
                "money", money(amount), "account", text(p, "account"), "truename", text(p, "truename"),
                "create_time", now(), "status", "0");
        draws.add(d);
        return ok("提现申请已提交", d.json());
    }

    private JsonObject bindAlipay(Map<String, String> p) {
        Rec u = user(p);
        check(!text(p, "alipay_account").isEmpty(), "请填写支付宝账号");
        check(!text(p, "truename").isEmpty(), "请填写真实姓名");
        u.set("alipay_account", text(p, "alipay_account"), "truename", text(p, "truename"));
        return ok("绑定成功", userInfo(u));
    }

    private static JsonObject userInfo(Rec u) {
        JsonObject data = new JsonObject();
        data.add("user_msg", u.json("user_id", "nickname", "alipay_account", "points", "balance"));
        data.add("user_detail", u.json("truename"));
        return data;
    }

    private JsonObject shareInfo(Rec u) {
        JsonObject data = u.json("invite_code", "share_url");
        data.add("list", new JsonArray());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(u.get("user_id"))) {
                for (JsonElement f : e.getAsJsonObject().getAsJsonArray("friends")) {
                    data.getAsJsonArray("list").add(obj("nickname", arr(f)[0], "create_time", arr(f)[1]));
                }
            }
        }
        return ok(data);
    }

    // ---- helpers

    private Rec user(Map<String, String> p) {
        Rec u = users.get(text(p, "token"));
        check(u != null, "用户不存在");
        return u;
    }

    private Goods goods(String id) {
        Goods g = goods.get(id == null ? "" : id.trim());
        check(g != null, "商品不存在");
        return g;
    }

    private String merchant(String key) {
        return seed.getAsJsonObject("merchant").get(key).getAsString();
    }

    /** The goods' SKU named by the posted text; null for goods without SKUs. */
    private static Sku sku(Goods g, String text) {
        Sku k = findSku(g, text);
        check(g.skus.isEmpty() || k != null, "请选择商品属性");
        return k;
    }

    private static Sku findSku(Goods g, String text) {
        return g.skus.stream().filter(k -> k.is("sku", text)).findFirst().orElse(null);
    }

    private static int price(Goods g, Sku k) {
        return k == null || k.get("price").isEmpty() ? g.num("price") : k.num("price");
    }

    private static String image(Goods g, Sku k) {
        return k == null || k.get("img").isEmpty() ? g.get("img") : k.get("img");
    }

    private static int count(String s) {
        int n = number(s, 0);
        check(n >= 1, "数量不能小于1");
        return n;
    }

    private static int number(String s, int fallback) {
        try {
            return Math.min(Integer.parseInt(s.trim()), 100000);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private String next(String kind) {
        return String.valueOf(seq.merge(kind, 1, Integer::sum));
    }

    private static void check(boolean ok, String msg) {
        if (!ok) {
            throw new Fail(msg);
        }
    }

    private static String text(Map<String, String> p, String key) {
        return p.getOrDefault(key, "").trim();
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok(JsonElement data) {
        return ok("操作成功", data);
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("msg", msg);
        r.add("data", data);
        return r;
    }

    private static JsonObject list(JsonArray a) {
        JsonObject o = new JsonObject();
        o.add("list", a);
        return o;
    }

    private static Rec rec(JsonObject o) {
        Rec r = new Rec();
        o.entrySet().stream().filter(e -> e.getValue().isJsonPrimitive()).forEach(e -> r.put(e.getKey(), e.getValue().getAsString()));
        return r;
    }

    private static String[] arr(JsonElement e) {
        String[] out = new String[e.getAsJsonArray().size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = e.getAsJsonArray().get(i).getAsString();
        }
        return out;
    }

    private static JsonObject obj(String... kv) {
        return new Rec().set(kv).json();
    }

    private static void put(JsonObject o, String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
    }
}
