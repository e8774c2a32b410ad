/*
 * Stand-in server, store part: wallet balance, withdrawals and their list, the WeChat-bound check, finance
 * payouts with product types, customers, and orders (list, detail, shipping). All per the user's store.
 */
package com.quavario.partner.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavario.partner.server.PartnerServer.ApiError;
import com.quavario.partner.server.PartnerServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class MoneyApi {

    private static final long MIN_CASH = 100;
    private static final long MAX_CASH = 2000000;
    private static final List<Long> UNFINISHED = Arrays.asList(101L, 102L, 103L, 104L, 181L, 182L);
    private static final List<Long> FINISHED = Arrays.asList(105L, 201L);
    private static final List<Long> REFUND = Arrays.asList(301L, 302L, 303L, 304L, 401L, 403L);

    private final PartnerServer s;

    private MoneyApi(PartnerServer s) {
        this.s = s;
    }

    static void register(PartnerServer s) {
        MoneyApi a = new MoneyApi(s);
        s.route("/api.example/wallet/client/total/money", a::balance);
        s.route("/api.example/authorize/client/check/partner/openid", a::checkOpenId);
        s.route("/api.example/wallet/client/getcash", a::getCash);
        s.route("/api.example/wallet/client/getcash/list", a::cashList);
        s.route("/api.example/finance/client/product/types", a::productTypes);
        s.route("/api.example/finance/client/list", a::financeList);
        s.route("/partner.shop.example/clientstatis/client/list/get", a::customers);
        s.route("/api.shop.example/orderstatis/client/order/detail", a::orderDetail);
        s.route("/api.shop.example/orderstatis/client/change/goods-status", a::changeStatus);
        s.route("/api.shop.example/orderstatis/client/order/list", a::orderList);
    }

    // ---- wallet ----

    private JsonObject balance(Req req) throws ApiError {
        return PartnerServer.copy(req.store(), "total_money", "getcash_total");
    }

    private JsonObject checkOpenId(Req req) throws ApiError {
        req.store();
        JsonObject out = new JsonObject();
        out.addProperty("check", wechatOf(req.user()) != null ? 1 : 2);
        return out;
    }

    private JsonObject getCash(Req req) throws ApiError {
        JsonObject store = req.store();
        if (wechatOf(req.user()) == null) {
            throw new ApiError(400006, "请先绑定微信");
        }
        long money = req.num("money", -1);
        long balance = PartnerServer.num(store, "total_money");
        if (money < MIN_CASH || money > MAX_CASH) {
            throw new ApiError(400003, "提现金额须在1至20000元之间");
        }
        if (money > balance) {
            throw new ApiError(400003, "余额不足");
        }
        store.addProperty("total_money", balance - money);
        store.addProperty("getcash_total", PartnerServer.num(store, "getcash_total") + money);
        JsonObject record = new JsonObject();
        record.addProperty("detail_type", 2);
        record.addProperty("detail_code", "TX" + PartnerServer.now() + s.nextSeq());
        record.addProperty("money", money);
        record.addProperty("insert_tick", PartnerServer.now());
        record.addProperty("getcash_type", 1);
        JsonArray records = store.getAsJsonArray("cash_records");
        JsonArray updated = new JsonArray();
        updated.add(record);
        updated.addAll(records);
        store.add("cash_records", updated);
        JsonObject out = new JsonObject();
        out.addProperty("total_money", balance - money);
        return out;
    }

    private JsonObject cashList(Req req) throws ApiError {
        return PartnerServer.page(newestFirst(req.store().getAsJsonArray("cash_records")), req);
    }

    private static JsonObject wechatOf(JsonObject user) {
        for (JsonElement e : user.getAsJsonArray("accounts")) {
            if ("wechat".equals(PartnerServer.str(e.getAsJsonObject(), "ext_from"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- finance ----

    private JsonObject productTypes(Req req) throws ApiError {
        req.user();
        JsonObject out = new JsonObject();
        out.add("data", s.array("product_types").deepCopy());
        return out;
    }

    private JsonObject financeList(Req req) throws ApiError {
        JsonObject store = req.store();
        long transfer = req.num("transfer_type", 0);
        String type = productType(req);
        List<JsonElement> rows = new ArrayList<>();
        long sum = 0;
        for (JsonElement e : newestFirst(store.getAsJsonArray("payouts"))) {
            JsonObject p = e.getAsJsonObject();
            if ((transfer == 0 || PartnerServer.num(p, "transfer_status") == transfer)
                    && (type.isEmpty() || PartnerServer.str(p, "product_type_id").equals(type))
                    && inRange(p, req)) {
                rows.add(p);
                sum += PartnerServer.num(p, "money");
            }
        }
        JsonObject out = PartnerServer.page(rows, req);
        out.addProperty("total_money", sum);
        out.addProperty("order_num", rows.size());
        return out;
    }

    // ---- customers ----

    private JsonObject customers(Req req) throws ApiError {
        return PartnerServer.page(PartnerServer.list(req.store().getAsJsonArray("customers")), req);
    }

    // ---- orders ----

    private JsonObject orderDetail(Req req) throws ApiError {
        JsonObject out = new JsonObject();
        out.add("data", order(req.ownStore(), req.need("order_code")).deepCopy());
        return out;
    }

    private JsonObject changeStatus(Req req) throws ApiError {
        JsonObject order = order(req.ownStore(), req.need("order_code"));
        long to = req.num("order_status", -1);
        if (!(to == 182 && PartnerServer.num(order, "order_status") == 181)) {
            throw new ApiError(400004, "订单当前状态不能改为 " + to);
        }
        order.addProperty("order_status", to);
        return new JsonObject();
    }

    private JsonObject orderList(Req req) throws ApiError {
        JsonObject store = req.store();
        long tab = req.num("status_type", 0);
        List<Long> statuses = tab == 1 ? UNFINISHED : tab == 2 ? FINISHED : tab == 3 ? REFUND : null;
        String type = productType(req);
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement e : newestFirst(store.getAsJsonArray("orders"))) {
            JsonObject o = e.getAsJsonObject();
            if ((statuses == null || statuses.contains(PartnerServer.num(o, "order_status")))
                    && (type.isEmpty() || hasProductType(o, type)) && inRange(o, req)) {
                JsonObject row = PartnerServer.copy(o, "order_code", "order_status", "insert_tick");
                row.addProperty("order_money", PartnerServer.num(o, "total_pay_price"));
                JsonArray products = new JsonArray();
                for (JsonElement p : o.getAsJsonArray("product_msg")) {
                    products.add(PartnerServer.copy(p.getAsJsonObject(), "sd_name", "service_num", "model",
                            "service_name", "service_thumbnail"));
                }
                row.add("product_msg", products);
                rows.add(row);
            }
        }
        JsonObject out = PartnerServer.page(rows, req);
        out.addProperty("total_num", rows.size());
        return out;
    }

    private static boolean hasProductType(JsonObject order, String type) {
        for (JsonElement p : order.getAsJsonArray("product_msg")) {
            if (PartnerServer.str(p.getAsJsonObject(), "product_type_id").equals(type)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject order(JsonObject store, String code) throws ApiError {
        for (JsonElement e : store.getAsJsonArray("orders")) {
            if (PartnerServer.str(e.getAsJsonObject(), "order_code").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(404001, "订单不存在");
    }

    // ---- helpers ----

    /** product_type_id of the request; "" or -1 mean every type. */
    private static String productType(Req req) {
        String type = req.str("product_type_id");
        return "-1".equals(type) ? "" : type;
    }

    /** start_time / end_time in ms (0 or absent = open) against the row's insert_tick in seconds. */
    private static boolean inRange(JsonObject row, Req req) throws ApiError {
        long tick = PartnerServer.num(row, "insert_tick") * 1000;
        long start = req.num("start_time", 0);
        long end = req.num("end_time", 0);
        return (start <= 0 || tick >= start) && (end <= 0 || tick <= end);
    }

    private static List<JsonElement> newestFirst(JsonArray rows) {
        List<JsonElement> out = PartnerServer.list(rows);
        out.sort(Comparator.comparingLong((JsonElement e) -> PartnerServer.num(e.getAsJsonObject(), "insert_tick")).reversed());
        return out;
    }
}
