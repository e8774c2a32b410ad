/*
 * Runs a WeChat OAuth login in three steps. The constructor registers the app with the WeChat SDK
 * and takes the Context as the AuthCallback. login sends an authorization request to the WeChat
 * client. requestAccessToken is then called with the returned code, trades it for an access token
 * and open id, and chains into fetchUserInfo, which loads the nickname and avatar. All state is
 * static, so the most recently constructed helper's context and listener receive every result, and
 * a helper must be constructed before any static method runs.
 */
package com.quavario.partner.activity.login.threelogin;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavario.partner.R;
import com.quavario.partner.app.Logger;
import com.quavario.partner.dialog.LoadingDialog;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.imagecache.ImageCacheConfig;
import com.quavario.partner.utils.common.StringUtils;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.UiUtils;

import java.util.HashMap;
import java.util.Map;

import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;

import org.json.JSONObject;

/**
 * 微信登录
 */

public class WeChatLoginHelper {

    /**
     * Created and registered by the constructor; login sends requests through it.
     */
    public static IWXAPI wxApi;
    public static String appId = "YOUR_WECHAT_APP_ID";
    public static String appSecret = "YOUR_WECHAT_APP_SECRET";

    /**
     * Written by requestAccessToken before it chains into fetchUserInfo.
     */
    private static String accessToken;
    private static String openId;

    /**
     * The constructing Context cast to the callback; every success and failure in this class is
     * reported here.
     */
    static ThirdPartyLogin.AuthCallback loginListener;

    /**
     * The static methods use this for strings, toasts and dialogs, so calling them before any
     * helper exists fails on a null context.
     */
    private static Context context;
    private static LoadingDialog loadingDialog;
    /**
     * When true, fetchUserInfo passes the profile to the listener without storing it in
     * UserInfoCenter.
     */
    private static boolean bindFlag = false;


    public WeChatLoginHelper(Context context) {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(this.context, appId, true);
        wxApi.registerApp(appId);
        // Throws ClassCastException if the Context does not implement
        // ThirdPartyLogin.AuthCallback.
        loginListener = (ThirdPartyLogin.AuthCallback) context;
    }

    public void login(boolean bindFlag) {
        this.bindFlag = bindFlag;
        // A result of 0 counts as not installed: the user sees a toast, the listener gets a
        // failure and no request is sent.
        if (UiUtils.checkAppInstalled(context, "com.tencent.mm") == 0) {
            int wechatClientInavailable = com.mob.tools.utils.R.getStringRes(context, "wechat_client_inavailable");
            UiUtils.showToast(context, wechatClientInavailable);
            loginListener.onAuthFailure(3);
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            // Asks for the user-info scope, which the later /sns/userinfo call needs to return a
            // nickname and avatar.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_login";
            // The WeChat client answers outside this class; its code is expected to reach
            // requestAccessToken.
            wxApi.sendReq(req);
        }
    }

    /**
     * wx开放平台登录
     */
    public static void requestAccessToken(String code) {
        // showLoading first closes any open dialog, so only one loading dialog is shown at a time.
        showLoading(context.getString(R.string.get_userinfo_landing));
        new SignedRequestParams("https://api.weixin.qq.com/sns/oauth2/access_token");
        Map<String, String> map = new HashMap<>();
        map.put("appid", appId);
        map.put("secret", appSecret);
        map.put("code",code);
        map.put("grant_type", "authorization_code");
        map.put("appkey", ImageCacheConfig.appKey);
        final String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
        ApiClient.postFormWithParams(url, map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug("loadWXUserInfo","onError:"+e.toString());
                dismissLoading();
                ToastUtil.showShort(context,context.getString(R.string.network_check));
                loginListener.onAuthFailure(3);
            }

            @Override
            public void onResponse(String response, int id) {

                Logger.logDebug("loadWXUserInfo","onResponse");
                dismissLoading();
                try {
                    if(response!=null){
                        JSONObject jo = new JSONObject(response);

                        // getString throws if the key is absent, for example on an error body
                        // without access_token; the catch below turns that into onAuthFailure.
                        accessToken = jo.getString("access_token");
                        openId = jo.getString("openid");
                        // Starts the second request; the dialog closed just above is reopened by
                        // fetchUserInfo.
                        fetchUserInfo(accessToken, openId);
                    }else{
                        loginListener.onAuthFailure(3);
                    }

                } catch(Exception e) {
                    loginListener.onAuthFailure(3);
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 获取微信用户信息
     */
    public static void fetchUserInfo(final String accessToken, final String openId) {
        showLoading(context.getString(R.string.get_userinfo_landing));
        new SignedRequestParams("https://api.weixin.qq.com/sns/userinfo");
        Map<String, String> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put("openid", openId);
        map.put("appkey", ImageCacheConfig.appKey);
        final String url = "https://api.weixin.qq.com/sns/userinfo";
        ApiClient.postFormWithParams(url, map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug("loadWXUserInfo2","onError:"+e.toString());
                dismissLoading();
                ToastUtil.showShort(context,context.getString(R.string.network_check));
                loginListener.onAuthFailure(3);
            }

            @Override
            public void onResponse(String response, int id) {

                Logger.logDebug("loadWXUserInfo2","onResponse:"+response);
                dismissLoading();
                try {
                    if (response != null) {
                        JSONObject jo = new JSONObject(response);
                        String headimgurl = jo.getString("headimgurl");
                        String nickname = jo.getString("nickname");
                        // Bind mode reports success with no empty-openId check and without saving
                        // anything.
                        if (bindFlag) {
                            loginListener.onAuthSuccess(3, openId, nickname, headimgurl);
                            return;
                        }
                        // Saves the profile and token in login mode before any openId check.
                        UserInfoCenter.setUserInfo(openId, nickname, headimgurl, 3, accessToken);
                        // With an empty openId neither callback fires, and the dialog is already
                        // closed.
                        if (!StringUtils.isEmpty(openId)) {
                            loginListener.onAuthSuccess(3, openId, nickname, headimgurl);
                        }

                    } else {
                        loginListener.onAuthFailure(3);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    loginListener.onAuthFailure(3);
                }

            }
        });
    }

    /**
     * Made non-cancelable so the user cannot close it mid-request; only the request callbacks
     * close it.
     */
    private static void showLoading(String msg) {
        dismissLoading();
        loadingDialog = createLoadingDialog(msg);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    private static LoadingDialog createLoadingDialog(String msg) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        // A null or empty message falls back to the generic loading text.
        loadingDialog.setTitle(StringUtils.isEmpty(msg) ? context.getString(R.string.loading_tip) : msg);
        return loadingDialog;
    }

    private static void dismissLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
