/*
 * Builds a signed query onto a POST url. Callers add params to a sorted map, and buildUrl copies
 * them, adds the session's ak and uid, the time and a sign over all of them, then appends
 * everything url-encoded. Because the copy is made on each call, one instance can build several
 * urls, each with its own time and sign.
 */
package com.quavario.partner.http.request;

import android.text.TextUtils;

import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数：参数加在 url 的 query 上，并带时间戳和签名。
 * sign = md5(按 key 排序的 key+value 串 + secret)，参与签名的参数包括 time。
 */
public class SignedRequestParams {

    private final String url;
    /**
     * The TreeMap keeps keys sorted, so both the signed text and the query come out in key order;
     * adding a key twice keeps the last value.
     */
    private final Map<String, String> params = new TreeMap<String, String>();
    private String secret;

    /**
     * The secret starts as the url's host; setSecret replaces it.
     */
    public SignedRequestParams(String url) {
        this.url = url;
        String host = URI.create(url).getHost();
        this.secret = host == null ? "" : host;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * A null value is sent as an empty one.
     */
    public void addParam(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
    }

    /**
     * The url with every param, the current user's ak and uid (unless given), time (seconds) and
     * sign in its query.
     */
    public String buildUrl() {
        Map<String, String> all = new TreeMap<String, String>(params);
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        if (userInfo != null) {
            // Params a caller has set explicitly win over the session's values.
            if (!all.containsKey("ak") && !TextUtils.isEmpty(userInfo.accessToken)) {
                all.put("ak", userInfo.accessToken);
            }
            if (!all.containsKey("uid") && !TextUtils.isEmpty(userInfo.userId)) {
                all.put("uid", userInfo.userId);
            }
        }
        // time is set before signing, so it is part of the signed text; a time or sign param set
        // by the caller is overwritten.
        all.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        all.put("sign", sign(all, secret));

        StringBuilder builder = new StringBuilder(url);
        // If the url already has a query, the params are joined to it with & instead.
        builder.append(url.indexOf('?') < 0 ? '?' : '&');
        boolean first = true;
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * md5 of each key and value in key order, followed by the secret.
     */
    static String sign(Map<String, String> params, String secret) {
        StringBuilder plain = new StringBuilder();
        // Keys and values are joined as plain text, before url encoding, and sign is skipped:
        // {ak=x, time=5} with secret s gives md5 of akxtime5s.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                plain.append(entry.getKey()).append(entry.getValue());
            }
        }
        plain.append(secret);
        return Md5Utils.toMd5Hex(plain.toString());
    }

    private static String encode(String s) {
        try {
            // URLEncoder turns spaces into + and writes other reserved characters as %XX escapes
            // of their UTF-8 bytes.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
