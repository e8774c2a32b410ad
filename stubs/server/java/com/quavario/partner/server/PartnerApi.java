/*
 * Stand-in server, partner part: identification (status, role list, info, submit), service addresses,
 * the region tree and region lookup, feedback, and the upgrade check with its package file.
 */
package com.quavario.partner.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavario.partner.server.PartnerServer.ApiError;
import com.quavario.partner.server.PartnerServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class PartnerApi {

    private final PartnerServer s;

    private PartnerApi(PartnerServer s) {
        this.s = s;
    }

    static void register(PartnerServer s) {
        PartnerApi a = new PartnerApi(s);
        s.route("/service.app.example/v1/partner/identifystatus", a::identifyStatus);
        s.route("/service.app.example/v1/partner/role/list", a::roleList);
        s.route("/service.app.example/v1/partner/identify/info", a::identifyInfo);
        s.route("/service.app.example/v1/partner/identify/submit", a::identifySubmit);
        s.route("/service.app.example/v1/address/list", a::addressList);
        s.route("/service.app.partner.example/v1/address/list", a::addressList);
        s.route("/service.app.partner.example/v1/address/insert", a::addressInsert);
        s.route("/openapi.example/region/china/province", a::regions);
        s.route("/openapi.example/region/china/city", a::regions);
        s.route("/openapi.example/region/china/county", a::regions);
        s.route("/openapi.example/region/china/town", a::regions);
        s.route("/openapi.partner.example/v1/cr/addrtoregion", a::addrToRegion);
        s.route("/service.app.example/v1/feedback/submit", a::feedback);
        s.route("/upgrade.app.example/check", a::upgradeCheck);
    }

    // ---- identification ----

    private JsonObject identifyStatus(Req req) throws ApiError {
        JsonObject out = new JsonObject();
        out.add("data", PartnerServer.copy(req.user(), "role_id", "region_code", "address_status", "role_status"));
        return out;
    }

    private JsonObject roleList(Req req) {
        JsonObject out = new JsonObject();
        out.add("data", s.array("role_types").deepCopy());
        return out;
    }

    private JsonObject identifyInfo(Req req) throws ApiError {
        return identification(req.user());
    }

    private JsonObject identifySubmit(Req req) throws ApiError {
        JsonObject user = req.user();
        long roleId = req.num("role_id", -1);
        if (role(roleId) == null) {
            throw new ApiError(400001, "请选择角色");
        }
        String storeName = req.need("flagship_store_name").trim();
        String manager = req.need("manager_name").trim();
        String idCard = req.need("manager_identity_card").trim();
        String mobile = req.need("customer_mobile").trim();
        if (!idCard.matches("\\d{15}|\\d{17}[0-9Xx]")) {
            throw new ApiError(400001, "身份证号格式错误");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(400001, "手机号格式错误");
        }
        JsonObject info = new JsonObject();
        info.addProperty("role_id", roleId);
        info.addProperty("flagship_store_name", storeName);
        info.addProperty("manager_name", manager);
        info.addProperty("manager_identity_card", idCard);
        info.addProperty("customer_mobile", mobile);
        info.addProperty("customer_code", req.str("customer_code"));
        user.add("identification", info);
        user.addProperty("role_id", roleId);
        user.addProperty("role_status", 2);
        JsonObject stores = s.state.getAsJsonObject("stores");
        if (PartnerServer.str(user, "flagship_store_id").isEmpty()) {
            String storeId = "S" + (2000 + stores.size());
            JsonObject store = new JsonObject();
            store.addProperty("name", storeName);
            store.addProperty("total_money", 0);
            store.addProperty("getcash_total", 0);
            for (String list : new String[] {"cash_records", "customers", "orders", "payouts"}) {
                store.add(list, new JsonArray());
            }
            store.add("goods", new JsonObject());
            stores.add(storeId, store);
            user.addProperty("flagship_store_id", storeId);
        } else {
            stores.getAsJsonObject(PartnerServer.str(user, "flagship_store_id")).addProperty("name", storeName);
        }
        return identification(user);
    }

    private JsonObject identification(JsonObject user) {
        JsonObject out = new JsonObject();
        JsonElement info = user.get("identification");
        if (info == null || info.isJsonNull()) {
            out.add("data", null);
            out.add("role", null);
            return out;
        }
        JsonObject data = PartnerServer.copy(info.getAsJsonObject(), "flagship_store_name", "manager_name",
                "manager_identity_card", "customer_mobile", "customer_code");
        data.addProperty("flagship_store_id", PartnerServer.str(user, "flagship_store_id"));
        data.addProperty("user_id", PartnerServer.str(user, "user_id"));
        out.add("data", data);
        JsonObject role = role(PartnerServer.num(info.getAsJsonObject(), "role_id"));
        out.add("role", role == null ? null : role.deepCopy());
        return out;
    }

    private JsonObject role(long roleId) {
        for (JsonElement e : s.array("role_types")) {
            if (PartnerServer.num(e.getAsJsonObject(), "role_id") == roleId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- addresses ----

    private JsonObject addressList(Req req) throws ApiError {
        JsonObject user = req.user();
        JsonArray data = user.getAsJsonArray("addresses").deepCopy();
        for (JsonElement e : data) {
            e.getAsJsonObject().addProperty("user_id", PartnerServer.str(user, "user_id"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("length", data.size());
        out.add("data", data);
        return out;
    }

    private static final String[] ADDRESS_FIELDS = {"user_name", "mobile", "address", "province", "city", "county",
            "town", "house_number", "latitude", "longitude", "poi_id", "address_name", "region_id"};

    private JsonObject addressInsert(Req req) throws ApiError {
        JsonObject user = req.user();
        if (!req.str("mobile").matches("1\\d{10}") || req.str("address_name").trim().isEmpty()) {
            throw new ApiError(400001, "地址或手机号错误");
        }
        JsonArray list = user.getAsJsonArray("addresses");
        JsonObject address = null;
        long id = req.num("address_id", 0);
        if (id > 0) {
            for (JsonElement e : list) {
                if (PartnerServer.num(e.getAsJsonObject(), "address_id") == id) {
                    address = e.getAsJsonObject();
                }
            }
            if (address == null) {
                throw new ApiError(404001, "地址不存在");
            }
        } else {
            long max = 0;
            for (JsonElement u : s.array("users")) {
                for (JsonElement e : u.getAsJsonObject().getAsJsonArray("addresses")) {
                    max = Math.max(max, PartnerServer.num(e.getAsJsonObject(), "address_id"));
                }
            }
            address = new JsonObject();
            address.addProperty("address_id", max + 1);
            list.add(address);
        }
        for (String f : ADDRESS_FIELDS) {
            address.addProperty(f, req.str(f));
        }
        address.addProperty("address_default", req.num("address_default", 0));
        user.addProperty("address_status", 2);
        if (!req.str("region_id").isEmpty()) {
            user.addProperty("region_code", req.str("region_id"));
        }
        JsonObject out = new JsonObject();
        out.add("data", address.deepCopy());
        return out;
    }

    // ---- regions ----

    private JsonObject regions(Req req) throws ApiError {
        JsonArray level = s.array("regions");
        if (!req.route.endsWith("/province")) {
            JsonObject parent = findRegion(s.array("regions"), req.need("regionid"));
            if (parent == null) {
                throw new ApiError(404001, "地区不存在");
            }
            level = parent.has("children") ? parent.getAsJsonArray("children") : new JsonArray();
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : level) {
            data.add(PartnerServer.copy(e.getAsJsonObject(), "region_id", "region_name"));
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    private static JsonObject findRegion(JsonArray level, String id) {
        for (JsonElement e : level) {
            JsonObject r = e.getAsJsonObject();
            if (PartnerServer.str(r, "region_id").equals(id)) {
                return r;
            }
            JsonObject inner = r.has("children") ? findRegion(r.getAsJsonArray("children"), id) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private JsonObject addrToRegion(Req req) throws ApiError {
        String province = req.need("province");
        String city = req.need("city");
        String county = req.need("county");
        for (JsonElement p : s.array("regions")) {
            if (!sameName(PartnerServer.str(p.getAsJsonObject(), "region_name"), province)) {
                continue;
            }
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("children")) {
                String cityName = PartnerServer.str(c.getAsJsonObject(), "region_name");
                // The picker shows the province in place of 市辖区/县.
                boolean cityMatches = sameName(cityName, city)
                        || ((cityName.equals("市辖区") || cityName.equals("县")) && sameName(province, city));
                if (!cityMatches) {
                    continue;
                }
                for (JsonElement k : c.getAsJsonObject().getAsJsonArray("children")) {
                    if (sameName(PartnerServer.str(k.getAsJsonObject(), "region_name"), county)) {
                        JsonObject out = new JsonObject();
                        out.addProperty("data", PartnerServer.str(k.getAsJsonObject(), "region_id"));
                        return out;
                    }
                }
            }
        }
        throw new ApiError(404001, "未找到对应地区");
    }

    /** Names match with or without their last suffix character (广东 / 广东省, 深圳 / 深圳市). */
    private static boolean sameName(String full, String given) {
        return full.equals(given) || (full.length() > 2 && full.substring(0, full.length() - 1).equals(given));
    }

    // ---- feedback ----

    private JsonObject feedback(Req req) throws ApiError {
        JsonObject user = req.optionalUser();
        String content = req.str("content").trim();
        if (content.isEmpty()) {
            throw new ApiError(400001, "反馈内容不能为空");
        }
        JsonObject fb = new JsonObject();
        fb.addProperty("id", s.feedbacks.size() + 1);
        fb.addProperty("user_id", user == null ? "" : PartnerServer.str(user, "user_id"));
        fb.addProperty("content", content);
        fb.addProperty("contact", req.str("contact"));
        fb.addProperty("insert_tick", PartnerServer.now());
        s.feedbacks.add(fb);
        JsonObject out = new JsonObject();
        out.add("id", fb.get("id"));
        return out;
    }

    // ---- upgrade ----

    private JsonObject upgradeCheck(Req req) throws ApiError {
        JsonObject latest = s.state.getAsJsonObject("app_version");
        JsonObject out = new JsonObject();
        JsonArray data = new JsonArray();
        out.add("data", data);
        if (PartnerServer.num(latest, "vc") <= req.num("vc", 0)) {
            out.addProperty("code", 100001);
            out.addProperty("msg", "已是最新版本");
            return out;
        }
        String version = PartnerServer.str(latest, "version");
        byte[] apk = packageBytes(version);
        JsonObject info = PartnerServer.copy(latest, "vc", "version", "content");
        info.addProperty("url", s.baseUrl() + "/upgrade.app.example/package/partner-" + version + ".apk");
        info.addProperty("size", apk.length);
        info.addProperty("md5", md5(apk));
        data.add(info);
        return out;
    }

    /** The package file the check names, or null for another name. */
    static byte[] packageFile(PartnerServer s, String fileName) {
        synchronized (s) {
            String version = PartnerServer.str(s.state.getAsJsonObject("app_version"), "version");
            return fileName.equals("partner-" + version + ".apk") ? packageBytes(version) : null;
        }
    }

    /** A small zip standing in for the package: a manifest line and padding, so progress has steps. */
    private static byte[] packageBytes(String version) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(buf)) {
                zip.setLevel(0);
                zip.putNextEntry(entry("META-INF/VERSION"));
                zip.write(("versionName=" + version + "\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(entry("assets/padding.bin"));
                byte[] pad = new byte[16 * 1024];
                for (int i = 0; i < pad.length; i++) {
                    pad[i] = (byte) (i * 31 + version.hashCode());
                }
                zip.write(pad);
                zip.closeEntry();
            }
            return buf.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fixed time, so the same version always gives the same bytes (and md5). */
    private static ZipEntry entry(String name) {
        ZipEntry e = new ZipEntry(name);
        e.setTime(315532800000L);
        return e;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
