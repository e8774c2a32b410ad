package com.quavario.partner.testutil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavario.partner.app.AppManager;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.server.PartnerServer;
import com.zhy.http.okhttp.callback.StringCallback;

import android.os.SystemClock;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The replacement server for tests: started once per JVM, pointed at by partner.api.base, and reset to
 * its seed by every start(). Call start() in @Before.
 * <p>start() also moves Robolectric's paused clock (which System.currentTimeMillis follows in app code) to
 * the wall time, so app and server agree with each other and with new Date() on "now".
 */
public final class TestServer {

    private static PartnerServer server;

    private TestServer() {
    }

    public static synchronized PartnerServer start() {
        if (server == null) {
            try {
                server = PartnerServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        drainEarlierRequests();
        // AppManager's list is static: screens an earlier test left open would count as open here.
        AppManager.getInstance().finishAll();
        long wallTime = Instant.now().toEpochMilli();
        if (SystemClock.uptimeMillis() < wallTime) {
            SystemClock.setCurrentTimeMillis(wallTime);
        }
        System.setProperty(ApiClient.BASE_PROPERTY, server.baseUrl());
        server.reset();
        return server;
    }

    /**
     * Waits for the requests an earlier test left in flight and drops their answers, so that they do not
     * reach this test's screens and session.
     */
    private static void drainEarlierRequests() {
        try {
            Field field = ApiClient.class.getDeclaredField("client");
            field.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) field.get(null)).dispatcher();
            long end = System.currentTimeMillis() + 5000;
            while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ShadowPausedLooper.resetLoopers();
    }

    public static PartnerServer server() {
        return server;
    }

    public static JsonObject state() {
        return server.state();
    }

    /** The last captcha the server sent to this mobile, or null. */
    public static String captcha(String mobile) {
        return server.captcha(mobile);
    }

    /** Runs the main looper until done holds, for at most 5 seconds (server answers arrive on it). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Logs in through ApiClient as LoginActivity does, then fills the session from the profile and the
     * identification status (with the flagship store id), and saves it.
     */
    public static UserInfo login(String mobile, String password) {
        Map<String, Object> body = new HashMap<>();
        body.put("mobile", mobile);
        body.put("password", password);
        UserInfoCenter center = UserInfoCenter.getInstance();
        center.setUserInfo(null);
        JsonObject login = call("http://passport.service.example/v1/account/login/mobile", body);
        if (login.get("code").getAsInt() != 0) {
            throw new AssertionError("login failed: " + login);
        }
        UserInfo user = new UserInfo();
        user.setAccessToken(login.get("access_token").getAsString());
        user.setUserId(login.get("user_id").getAsString());
        user.setThird_account(0);
        center.setUserInfo(user);
        center.setmAccessToken(user.getAccessToken());
        center.hx_account = login.get("hx_account").getAsString();
        center.hx_passwd = login.get("hx_passwd").getAsString();

        JsonObject profile = call("http://passport.service.example/v1/user/profile/get", null);
        user.setMobile(profile.get("mobile").getAsString());
        user.setNick_name(profile.get("nick_name").getAsString());
        user.setAvatar(profile.get("avatar").getAsString());
        JsonObject status = call("https://service.app.example/v1/partner/identifystatus", null).getAsJsonObject("data");
        user.setRoleId(status.get("role_id").getAsInt());
        user.setRoleStatus(status.get("role_status").getAsInt());
        user.setAddressStatus(status.get("address_status").getAsInt());
        user.setRegionCode(status.get("region_code").getAsString());
        user.setFlagshipStoreId(status.get("flagship_store_id").getAsString());
        center.setAutoLogin(true);
        center.persistent();
        return user;
    }

    private static JsonObject call(String url, Map<String, Object> body) {
        final String[] answer = new String[1];
        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                answer[0] = "{\"code\":-1,\"msg\":\"" + e + "\"}";
            }

            @Override
            public void onResponse(String response, int id) {
                answer[0] = response;
            }
        };
        String signed = new SignedRequestParams(url).buildUrl();
        if (body == null) {
            ApiClient.postForm(signed, callback);
        } else {
            ApiClient.postJson(signed, body, callback);
        }
        waitFor(() -> answer[0] != null);
        return JsonParser.parseString(answer[0]).getAsJsonObject();
    }
}
