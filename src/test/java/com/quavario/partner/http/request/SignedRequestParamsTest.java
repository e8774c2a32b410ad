package com.quavario.partner.http.request;

import android.net.Uri;

import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestParamsTest {

    private static Map<String, String> query(String url) {
        Uri uri = Uri.parse(url);
        Map<String, String> params = new HashMap<String, String>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    @Test
    public void paramsGoIntoTheQueryWithTimeAndASignOverThemAndTheSecret() {
        SignedRequestParams params = new SignedRequestParams("https://api.example/wallet/client/getcash/list");
        params.addParam("page_size", 10);
        params.addParam("name", "张 三&");
        String url = params.buildUrl();

        assertTrue(url.startsWith("https://api.example/wallet/client/getcash/list?"));
        Map<String, String> query = query(url);
        assertEquals("10", query.get("page_size"));
        assertEquals("张 三&", query.get("name"));
        long time = Long.parseLong(query.get("time"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 5);
        assertFalse(query.containsKey("ak"));

        String expected = Md5Utils.toMd5Hex("name张 三&page_size10time" + time + "api.example");
        assertEquals(expected, query.get("sign"));

        params.setSecret("other.secret");
        assertNotEquals(expected, query(params.buildUrl()).get("sign"));
    }

    @Test
    public void theCurrentUsersTokenAndIdAreAddedUnlessGiven() {
        UserInfo user = new UserInfo();
        user.setAccessToken("token-1");
        user.setUserId("10001");
        UserInfoCenter.getInstance().setUserInfo(user);

        Map<String, String> query = query(new SignedRequestParams("https://api.example/x").buildUrl());
        assertEquals("token-1", query.get("ak"));
        assertEquals("10001", query.get("uid"));

        SignedRequestParams given = new SignedRequestParams("http://passport.service.example/v1/user/profile/get");
        given.addParam("ak", "token-2");
        query = query(given.buildUrl());
        assertEquals("token-2", query.get("ak"));
        assertEquals("10001", query.get("uid"));
        assertEquals(SignedRequestParams.sign(query, "passport.service.example"), query.get("sign"));
    }
}
