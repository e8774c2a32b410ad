/*
 * Stand-in server, account part: passport (mobile, SMS and third-party login, profile, captcha, register,
 * password reset), account service (bound accounts, bind mobile) and the WeChat sign-in service.
 */
package com.quavario.partner.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavario.partner.server.PartnerServer.ApiError;
import com.quavario.partner.server.PartnerServer.Req;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AccountApi {

    private static final long CAPTCHA_LIFE = 600;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern WECHAT_CODE = Pattern.compile("wxcode-([A-Za-z0-9_]+)(-.*)?");

    private final PartnerServer s;

    private AccountApi(PartnerServer s) {
        this.s = s;
    }

    static void register(PartnerServer s) {
        AccountApi a = new AccountApi(s);
        s.route("/passport.service.example/v1/account/login/mobile", a::loginMobile);
        s.route("/passport.service.example/v1/account/login/captcha", a::loginCaptcha);
        s.route("/passport.service.example/v1/account/login/third_account", a::loginThird);
        s.route("/passport.service.example/v1/user/profile/get", a::profile);
        s.route("/passport.app.example/v1/captcha/mobile/send", a::sendCaptcha);
        s.route("/account.service.example/v1/captcha/mobile/send", a::sendCaptcha);
        s.route("/passport.app.example/v1/captcha/mobile/validate", a::validateCaptcha);
        s.route("/passport.app.example/v1/user/password-reset/mobile", a::resetPassword);
        s.route("/passport.app.backend.example/v1/user/register/mobile", a::registerMobile);
        s.route("/account.service.example/v1/user/bind-account/query", a::boundAccounts);
        s.route("/account.service.example/v1/account/bind/third_account", a::bindThird);
        s.route("/account.service.example/v1/account/unbind/third_account", a::unbindThird);
        s.route("/account.service.example/v1/account/bind/mobile", a::bindMobile);
        s.route("/api.weixin.qq.com/sns/oauth2/access_token", a::wechatToken);
        s.route("/api.weixin.qq.com/sns/userinfo", a::wechatUser);
    }

    // ---- login ----

    private JsonObject loginMobile(Req req) throws ApiError {
        JsonObject user = registeredUser(req.need("mobile"));
        if (!PartnerServer.str(user, "password").equals(req.str("password")) || req.str("password").isEmpty()) {
            throw new ApiError(205002, "密码错误");
        }
        return session(user);
    }

    private JsonObject loginCaptcha(Req req) throws ApiError {
        String mobile = req.need("mobile");
        JsonObject user = registeredUser(mobile);
        checkCaptcha(mobile, req.str("captcha"));
        s.captchas.remove(mobile);
        return session(user);
    }

    private JsonObject loginThird(Req req) throws ApiError {
        String from = req.need("ext_from");
        String extId = req.need("ext_id");
        JsonObject user = ownerOf(from, extId);
        if (user == null) {
            user = newUser("", "", req.str("nick_name"), req.str("avatar"));
            user.getAsJsonArray("accounts").add(account(from, extId, req.str("nick_name")));
        }
        return session(user);
    }

    private JsonObject session(JsonObject user) {
        String token = "tk" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + s.nextSeq();
        String userId = PartnerServer.str(user, "user_id");
        s.sessions.put(token, userId);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", token);
        out.addProperty("user_id", userId);
        out.addProperty("hx_account", "hx" + userId);
        out.addProperty("hx_passwd", Integer.toHexString(token.hashCode()));
        return out;
    }

    private JsonObject profile(Req req) throws ApiError {
        return PartnerServer.copy(req.user(), "user_id", "mobile", "nick_name", "avatar", "gender", "birthday",
                "slogan", "idcard", "invite_code");
    }

    // ---- captcha, register, reset ----

    private JsonObject sendCaptcha(Req req) throws ApiError {
        String mobile = req.need("mobile");
        checkMobile(mobile);
        JsonObject owner = s.userByMobile(mobile);
        long bid = req.num("bid", 0);
        if (bid == 1 && owner != null) {
            throw new ApiError(205001, "该手机号已注册");
        }
        if ((bid == 2 || bid == 3) && owner == null) {
            throw new ApiError(205003, "该手机号未注册");
        }
        if (bid == 5 && owner != null && owner != req.optionalUser()) {
            throw new ApiError(205001, "该手机号已被其他账号使用");
        }
        String captcha = String.format("%06d", RANDOM.nextInt(1000000));
        s.captchas.put(mobile, captcha);
        s.captchaTicks.put(mobile, PartnerServer.now());
        System.out.println("[sms] " + mobile + " captcha " + captcha);
        return new JsonObject();
    }

    private JsonObject validateCaptcha(Req req) throws ApiError {
        checkCaptcha(req.need("mobile"), req.str("captcha"));
        return new JsonObject();
    }

    private JsonObject resetPassword(Req req) throws ApiError {
        String mobile = req.need("mobile");
        JsonObject user = registeredUser(mobile);
        checkCaptcha(mobile, req.str("captcha"));
        String password = checkPassword(req.str("password"));
        s.captchas.remove(mobile);
        user.addProperty("password", password);
        return new JsonObject();
    }

    private JsonObject registerMobile(Req req) throws ApiError {
        String mobile = req.need("mobile");
        checkMobile(mobile);
        if (s.userByMobile(mobile) != null) {
            throw new ApiError(205001, "该手机号已注册");
        }
        checkCaptcha(mobile, req.str("captcha"));
        String password = checkPassword(req.str("password"));
        s.captchas.remove(mobile);
        String nick = req.has("nick_name") ? req.str("nick_name") : "用户" + mobile.substring(7);
        JsonObject out = session(newUser(mobile, password, nick, ""));
        out.remove("hx_account");
        out.remove("hx_passwd");
        return out;
    }

    // ---- bound accounts and mobile ----

    private JsonObject boundAccounts(Req req) throws ApiError {
        JsonObject user = req.user();
        JsonObject out = new JsonObject();
        out.addProperty("mobile", PartnerServer.str(user, "mobile"));
        out.add("accounts", user.getAsJsonArray("accounts").deepCopy());
        return out;
    }

    private JsonObject bindThird(Req req) throws ApiError {
        JsonObject user = req.user();
        String from = req.need("ext_from");
        String extId = req.need("ext_id");
        JsonObject owner = ownerOf(from, extId);
        if (owner != null && owner != user) {
            throw new ApiError(205006, "该账号已绑定其他用户");
        }
        for (JsonElement e : user.getAsJsonArray("accounts")) {
            if (PartnerServer.str(e.getAsJsonObject(), "ext_from").equals(from)) {
                throw new ApiError(205006, "已绑定该平台账号");
            }
        }
        user.getAsJsonArray("accounts").add(account(from, extId, req.str("nick_name")));
        return new JsonObject();
    }

    private JsonObject unbindThird(Req req) throws ApiError {
        JsonObject user = req.user();
        String from = req.need("ext_from");
        String extId = req.need("ext_id");
        for (Iterator<JsonElement> it = user.getAsJsonArray("accounts").iterator(); it.hasNext(); ) {
            JsonObject a = it.next().getAsJsonObject();
            if (PartnerServer.str(a, "ext_from").equals(from) && PartnerServer.str(a, "ext_id").equals(extId)) {
                it.remove();
                return new JsonObject();
            }
        }
        throw new ApiError(205007, "未绑定该账号");
    }

    private JsonObject bindMobile(Req req) throws ApiError {
        JsonObject user = req.user();
        String mobile = req.need("mobile");
        checkMobile(mobile);
        JsonObject owner = s.userByMobile(mobile);
        if (owner != null && owner != user) {
            throw new ApiError(205001, "该手机号已被其他账号使用");
        }
        checkCaptcha(mobile, req.str("captcha"));
        String password = checkPassword(req.str("password"));
        s.captchas.remove(mobile);
        user.addProperty("mobile", mobile);
        user.addProperty("password", password);
        JsonObject out = new JsonObject();
        out.addProperty("mobile", mobile);
        return out;
    }

    // ---- WeChat sign-in service ----

    private JsonObject wechatToken(Req req) {
        // appid, secret and grant_type are never read, and any code shaped wxcode-<uid>, with an
        // optional dash suffix, is accepted any number of times, so wxcode-abc-2 gives uid abc and
        // openid wx-abc; WeChat requires appid, secret and grant_type=authorization_code and
        // accepts only a code it issued, once.
        Matcher m = WECHAT_CODE.matcher(req.str("code"));
        if (!m.matches()) {
            return wechatError(40029, "invalid code");
        }
        String uid = m.group(1);
        String token = "wxat-" + uid + "-" + s.nextSeq();
        s.wechatTokens.put(token, uid);
        // Only access_token and openid are returned, while WeChat's answer also carries
        // expires_in, refresh_token and scope; nothing here makes a token expire.
        JsonObject out = new JsonObject();
        out.addProperty("access_token", token);
        out.addProperty("openid", "wx-" + uid);
        return out;
    }

    private JsonObject wechatUser(Req req) {
        // Any token this server issued passes for as long as it stays in wechatTokens, provided
        // the openid is wx- plus the same uid; WeChat access tokens expire after the time given in
        // expires_in.
        String uid = s.wechatTokens.get(req.str("access_token"));
        if (uid == null || !req.str("openid").equals("wx-" + uid)) {
            return wechatError(40001, "invalid credential, access_token is invalid or not latest");
        }
        JsonObject known = null;
        for (JsonElement e : s.array("wechat_users")) {
            if (PartnerServer.str(e.getAsJsonObject(), "uid").equals(uid)) {
                known = e.getAsJsonObject();
            }
        }
        // Only openid, nickname and headimgurl are returned, while WeChat's userinfo also carries
        // sex, province, city, country and privilege, and unionid where one exists.
        JsonObject out = new JsonObject();
        out.addProperty("openid", "wx-" + uid);
        out.addProperty("nickname", known != null ? PartnerServer.str(known, "nickname") : "微信用户" + uid);
        out.addProperty("headimgurl", known != null ? PartnerServer.str(known, "headimgurl") : s.baseUrl() + "/img/wx_" + uid + ".png");
        return out;
    }

    /** WeChat's own error form (errcode, errmsg); code repeats errcode so the answer never reads as success. */
    private static JsonObject wechatError(int errcode, String errmsg) {
        JsonObject out = new JsonObject();
        out.addProperty("errcode", errcode);
        out.addProperty("errmsg", errmsg);
        out.addProperty("code", errcode);
        return out;
    }

    // ---- helpers ----

    private JsonObject registeredUser(String mobile) throws ApiError {
        checkMobile(mobile);
        JsonObject user = s.userByMobile(mobile);
        if (user == null) {
            throw new ApiError(205003, "该手机号未注册");
        }
        return user;
    }

    private void checkCaptcha(String mobile, String captcha) throws ApiError {
        String sent = s.captchas.get(mobile);
        Long tick = s.captchaTicks.get(mobile);
        if (sent == null || !sent.equals(captcha) || tick == null || PartnerServer.now() - tick > CAPTCHA_LIFE) {
            throw new ApiError(205004, "验证码错误或已过期");
        }
    }

    private static void checkMobile(String mobile) throws ApiError {
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(205005, "手机号格式错误");
        }
    }

    private static String checkPassword(String password) throws ApiError {
        if (password.length() < 6) {
            throw new ApiError(205008, "密码至少6位");
        }
        return password;
    }

    private JsonObject ownerOf(String from, String extId) {
        for (JsonElement u : s.array("users")) {
            for (JsonElement a : u.getAsJsonObject().getAsJsonArray("accounts")) {
                JsonObject acc = a.getAsJsonObject();
                if (PartnerServer.str(acc, "ext_from").equals(from) && PartnerServer.str(acc, "ext_id").equals(extId)) {
                    return u.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject account(String from, String extId, String nick) {
        JsonObject a = new JsonObject();
        a.addProperty("ext_from", from);
        a.addProperty("ext_id", extId);
        a.addProperty("nick_name", nick);
        return a;
    }

    private JsonObject newUser(String mobile, String password, String nick, String avatar) {
        long max = 10000;
        for (JsonElement e : s.array("users")) {
            max = Math.max(max, Long.parseLong(PartnerServer.str(e.getAsJsonObject(), "user_id")));
        }
        JsonObject u = new JsonObject();
        u.addProperty("user_id", String.valueOf(max + 1));
        u.addProperty("mobile", mobile);
        u.addProperty("password", password);
        u.addProperty("nick_name", nick);
        u.addProperty("avatar", avatar);
        u.addProperty("gender", 0);
        u.addProperty("birthday", "");
        u.addProperty("slogan", "");
        u.addProperty("idcard", "");
        u.addProperty("invite_code", "U" + (max + 1));
        u.addProperty("role_id", 0);
        u.addProperty("role_status", 0);
        u.addProperty("address_status", 0);
        u.addProperty("region_code", "");
        u.addProperty("flagship_store_id", "");
        u.add("identification", null);
        u.add("accounts", new JsonArray());
        u.add("addresses", new JsonArray());
        s.array("users").add(u);
        return u;
    }
}
