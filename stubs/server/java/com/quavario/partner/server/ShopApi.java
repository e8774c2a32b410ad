/*
 * Stand-in server, shop part: home modules, store channels, the service list, service detail with the
 * partner's own goods, price details, comments, saving goods (goodsinsert) and operation positions.
 */
package com.quavario.partner.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavario.partner.server.PartnerServer.ApiError;
import com.quavario.partner.server.PartnerServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ShopApi {

    private final PartnerServer s;

    private ShopApi(PartnerServer s) {
        this.s = s;
    }

    static void register(PartnerServer s) {
        ShopApi a = new ShopApi(s);
        s.route("/adop.app.example/homepage/v1/get/data", a::homeData);
        s.route("/adop.app.example/homepage/v1/page/channel", a::channels);
        s.route("/adop.app.example/homepage/v1/op/list", a::opList);
        s.route("/service.app.backend.example/v1/service/list", a::serviceList);
        s.route("/service.app.example/v1/page/detail", a::detail);
        s.route("/service.app.example/v1/page/price-detail", a::priceDetail);
        s.route("/order.shop.example/comment/v1/list", a::comments);
        s.route("/api.partner.example/v1/partnerservice/goodsinsert", a::goodsInsert);
    }

    private JsonObject homeData(Req req) {
        JsonObject out = new JsonObject();
        out.add("data", s.array("home_modules").deepCopy());
        return out;
    }

    private JsonObject channels(Req req) {
        JsonObject module = new JsonObject();
        module.addProperty("container_type", 2);
        module.add("item", s.array("channels").deepCopy());
        JsonArray data = new JsonArray();
        data.add(module);
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    private JsonObject opList(Req req) {
        JsonObject out = new JsonObject();
        out.add("oplist", s.array("op_positions").deepCopy());
        return out;
    }

    private JsonObject serviceList(Req req) throws ApiError {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement e : s.array("services")) {
            JsonObject svc = e.getAsJsonObject();
            if (!req.has("title_id") || req.str("title_id").equals(PartnerServer.str(svc, "title_id"))) {
                rows.add(PartnerServer.copy(svc, "service_id", "title", "introduction", "unit", "real_price",
                        "sell_number", "service_thumbnail", "routers"));
            }
        }
        return PartnerServer.page(rows, req);
    }

    private JsonObject detail(Req req) throws ApiError {
        JsonObject svc = service(req.need("service_id"));
        JsonObject user = req.optionalUser();
        JsonObject d = PartnerServer.copy(svc, "s_type", "service_id", "title", "introduction", "unit", "share",
                "service_detail_list", "product_brand_id", "product_type_id", "p_category", "poster_list");
        d.add("comment_top_list", svc.has("hot_tags") ? svc.get("hot_tags").deepCopy() : new JsonArray());

        JsonArray specs = new JsonArray();
        for (JsonElement e : svc.getAsJsonArray("second_service")) {
            specs.add(spec(svc, e.getAsJsonObject(), user));
        }
        d.add("second_service", specs);
        // The page's price and stock are those of the first spec.
        JsonObject first = specs.get(0).getAsJsonObject();
        d.add("real_price", first.get("real_price"));
        d.add("origin_price", first.get("origin_price"));
        d.add("total_number", first.get("total_number"));

        List<JsonObject> comments = commentsOf(PartnerServer.str(svc, "service_id"));
        int good = 0;
        for (JsonObject c : comments) {
            good += PartnerServer.num(c, "comment_score") >= 400 ? 1 : 0;
        }
        d.addProperty("comment_count", comments.size());
        d.addProperty("comment_good_percent", comments.isEmpty() ? 0 : good * 10000 / comments.size());
        d.add("comment_first_item", comments.isEmpty() ? null : comments.get(0).deepCopy());

        if (svc.has("activity_info")) {
            d.add("activity_info", svc.get("activity_info").deepCopy());
            d.addProperty("activity_type", 1);
        }
        JsonObject out = new JsonObject();
        out.add("data", d);
        return out;
    }

    /** One spec of a service as the asking partner sees it: its store's saved goods when published. */
    private JsonObject spec(JsonObject svc, JsonObject sd, JsonObject user) {
        JsonObject item = sd.deepCopy();
        item.add("service_id", svc.get("service_id"));
        item.addProperty("partner_id", "");
        item.addProperty("partner_type", 0);
        JsonObject store = user == null ? null
                : s.state.getAsJsonObject("stores").getAsJsonObject(PartnerServer.str(user, "flagship_store_id"));
        JsonObject goods = store == null ? null : store.getAsJsonObject("goods").getAsJsonObject(PartnerServer.str(sd, "sd_id"));
        if (goods != null) {
            item.add("real_price", goods.get("real_price"));
            item.add("total_number", goods.get("total_number"));
            if (PartnerServer.num(goods, "status") == 1) {
                item.addProperty("partner_id", PartnerServer.str(user, "flagship_store_id"));
                item.add("partner_type", user.get("role_id"));
            }
        }
        return item;
    }

    private JsonObject priceDetail(Req req) throws ApiError {
        JsonObject out = new JsonObject();
        out.add("price_detail", service(req.need("service_id")).getAsJsonArray("price_detail").deepCopy());
        return out;
    }

    private JsonObject comments(Req req) throws ApiError {
        List<JsonElement> rows = new ArrayList<>(commentsOf(req.need("service_id")));
        JsonObject out = PartnerServer.page(rows, req);
        out.addProperty("total_num", rows.size());
        return out;
    }

    private JsonObject goodsInsert(Req req) throws ApiError {
        JsonObject store = req.store();
        JsonObject svc = service(req.need("service_id"));
        JsonObject sd = null;
        for (JsonElement e : svc.getAsJsonArray("second_service")) {
            if (PartnerServer.str(e.getAsJsonObject(), "sd_id").equals(req.str("sd_id"))) {
                sd = e.getAsJsonObject();
            }
        }
        if (sd == null) {
            throw new ApiError(404001, "规格不存在");
        }
        long price = req.num("real_price", -1);
        long stock = req.num("total_number", -1);
        long status = req.num("status", 1);
        if (price < PartnerServer.num(sd, "minimum_price")) {
            throw new ApiError(400005, "价格不能低于最低价");
        }
        if (stock < 0 || (status != 1 && status != 3)) {
            throw new ApiError(400001, "库存或状态错误");
        }
        JsonObject goods = new JsonObject();
        goods.addProperty("real_price", price);
        goods.addProperty("total_number", stock);
        goods.addProperty("status", status);
        store.getAsJsonObject("goods").add(PartnerServer.str(sd, "sd_id"), goods);
        return new JsonObject();
    }

    private JsonObject service(String serviceId) throws ApiError {
        for (JsonElement e : s.array("services")) {
            if (PartnerServer.str(e.getAsJsonObject(), "service_id").equals(serviceId)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(404001, "服务不存在");
    }

    /** Comments of one service, newest first. */
    private List<JsonObject> commentsOf(String serviceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.array("comments")) {
            if (PartnerServer.str(e.getAsJsonObject(), "service_id").equals(serviceId)) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort(Comparator.comparingLong((JsonObject c) -> PartnerServer.num(c, "comment_tick")).reversed());
        return out;
    }
}
