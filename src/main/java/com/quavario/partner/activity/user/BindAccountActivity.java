/*
 * Shows the user's mobile number and four third-party account switches ("coocaa", "wechat", "qq",
 * "weibo"), and binds or unbinds each one against the account service. On create, initViews fills
 * the rows, queryBoundAccounts marks the platforms that are already bound, and initToggleListeners
 * wires the switches. Turning a switch on starts that platform's login, and the result ends in
 * bindThirdAccount. Turning a switch off calls unbindThirdAccount with the open id kept in the
 * switch's tag. Each switch's tag is the shared record of a binding: it is set from ext_id when
 * the platform is bound and cleared on unbind, and the listeners read an empty tag as not bound.
 */
package com.quavario.partner.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zhy.http.okhttp.callback.StringCallback;
import com.quavario.partner.R;
import com.quavario.partner.activity.login.threelogin.CoocaaLoginActivity;
import com.quavario.partner.activity.login.threelogin.ThirdPartyLogin;
import com.quavario.partner.activity.login.threelogin.WeChatLoginHelper;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.common.StringUtils;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.common.ValidateUtil;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.ItemEnterView;
import com.quavario.partner.view.MoreItemViewImageToggle;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindAccountActivity extends BaseTitleActivity implements ThirdPartyLogin.AuthCallback {
    private ItemEnterView mobileItem;
    private MoreItemViewImageToggle coocaaToggle;
    private MoreItemViewImageToggle wechatToggle; // 绑定微信
    private MoreItemViewImageToggle qqToggle;
    private MoreItemViewImageToggle weiboToggle;
    private WeChatLoginHelper wechatLogin;
    private ThirdPartyLogin thirdPartyLogin;
    public Context context = null;
    /**
     * Nickname from the latest bindThirdAccount call. unbindThirdAccount also sends this value as
     * nick_name, so it is null until a bind has been started in this activity.
     */
    private String nickName;
    private String currentPlatform; // "coocaa", "wechat", "qq" 或 "weibo"
    /**
     * Open id from the latest bind request; on success it is written into the switch's tag.
     */
    private String pendingOpenId;

    /**
     * 获取用户已绑定的账户信息
     */
    public void queryBoundAccounts() {
        // A third_account of -1 skips the query entirely, so every switch keeps its not-bound
        // look. checkTemporaryAccount uses the same -1 test to refuse binding.
        if (-1 == UserInfoCenter.getInstance().getUserInfo().getThird_account()) {
            return;
        }
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        String accessToken = userInfo.getAccessToken();
        String userId = userInfo.getUserId();
        // Only the signed URL built here is sent; postForm gets no body parameters for this query.
        SignedRequestParams requestParams = new SignedRequestParams("https://account.service.example/v1/user/bind-account/query");
        requestParams.setSecret("account.service.example");
        ApiClient.postForm(requestParams.buildUrl(), new StringCallback() {
            @Override
            public void onResponse(String response, int requestId) {
                Logger.logDebug("BindAccountActivity", "getUserAccountBind onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // Accounts are read only when handleErrorCode accepts the code; otherwise
                    // nothing changes here. Each entry, e.g. {ext_from:"qq", nick_name:"nick",
                    // ext_id:"123"}, goes to showBoundPlatform. A missing key throws out of the
                    // loop, so the entries after it are not shown.
                    if (handleErrorCode(code)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("accounts");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject account = (JSONObject) jsonArray.get(i);
                            String ext_from = account.getString("ext_from");
                            String nick_name = account.getString("nick_name");
                            String ext_id = account.getString("ext_id");
                            showBoundPlatform(ext_from, nick_name, ext_id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                Logger.logDebug("BindAccountActivity", "getUserAccountBind onError");
            }
        });
    }

    /**
     * Marks one platform row as bound: the switch is checked, the icon changes to its checked
     * form, the nickname is shown in black, and ext_id is stored as the tag that the listeners and
     * unbind rely on. An ext_from outside the four known names leaves toggle null, and nothing is
     * changed.
     */
    private void showBoundPlatform(String ext_from, String nick_name, String ext_id) {
        MoreItemViewImageToggle toggle = null;
        int iconRes = 0;
        if ("qq".equals(ext_from)) {
            toggle = qqToggle;
            iconRes = R.drawable.bind_qq_checked;
        } else if ("weibo".equals(ext_from)) {
            toggle = weiboToggle;
            iconRes = R.drawable.bind_sinaweibo_checked;
        } else if ("coocaa".equals(ext_from)) {
            toggle = coocaaToggle;
            iconRes = R.drawable.bind_coocaa_checked;
        } else if ("wechat".equals(ext_from)) {
            toggle = wechatToggle;
            iconRes = R.drawable.bind_wechat_checked;
        }
        if (null != toggle && iconRes != 0) {
            toggle.setSwitchChecked(true);
            toggle.setIcoImageResource(iconRes);
            toggle.setTitleExpText(nick_name);
            toggle.setTitleExpTextColor(getResources().getColor(R.color.black));
            toggle.setTag(ext_id);
        }
    }

    /**
     * 绑定平台账户
     * @param platform 连接平台
     * @param openId 平台账户标识
     * @param nickName 平台账户昵称
     */
    public void bindThirdAccount(final String platform, final String openId, final String nickName) {
        // Stored before the request because the response callback runs later and reads these
        // fields to update the row.
        currentPlatform = platform;
        this.nickName = nickName;
        pendingOpenId = openId;
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        String accessToken = userInfo.getAccessToken();
        String userId = userInfo.getUserId();
        SignedRequestParams requestParams = new SignedRequestParams("https://account.service.example/v1/account/bind/third_account");
        requestParams.setSecret("account.service.example");
        Map<String, Object> bodys = new HashMap<>();
        bodys.put("ext_from", platform);
        bodys.put("ext_id", openId);
        bodys.put("nick_name", nickName);
        ApiClient.postJson(requestParams.buildUrl(), bodys, new StringCallback() {
            @Override
            public void onResponse(String response, int requestId) {
                Logger.logDebug("BindAccountActivity", "bindThirdAccount onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // On success the row is shown as bound using the stored values. On a refused
                    // code the switch is turned back off, and an error toast appears only when
                    // isValidResponseCode accepts the code.
                    if (handleErrorCode(code)) {
                        showBoundPlatform(currentPlatform, BindAccountActivity.this.nickName, pendingOpenId);
                        UiUtils.showToast(context, getResources().getString(R.string.bind_success));
                    } else {
                        setPlatformUnchecked(currentPlatform);
                        code = jsonObject.getString("code");
                        if (isValidResponseCode(code)) {
                            UiUtils.showToast(context, UiUtils.getErrorMessage(context, code));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                Logger.logDebug("BindAccountActivity", "bindThirdAccount onError");
                // A network failure also turns the switch back off, since the user had already
                // flipped it on before the request was sent.
                setPlatformUnchecked(currentPlatform);
                ToastUtil.showLong(getResources().getString(R.string.network_check));
            }
        });

    }

    /**
     * 解绑平台账户
     * @param platformName 连接平台
     * @param openId 平台账户标识
     */
    public void unbindThirdAccount(final String platformName, String openId) {
        // An empty open id means the row has no recorded binding, so nothing is sent and the
        // switch stays off.
        if (StringUtils.isEmpty(openId)) {
            return;
        }
        currentPlatform = platformName;

        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        // With no user info, a token-failure toast is shown and the switch is left off.
        if (null == userInfo) {
            UiUtils.showToast(context, context.getResources().getString(R.string.user_token_failure), 1);
            return;
        }
        String accessToken = userInfo.getAccessToken();
        String userId = userInfo.getUserId();
        SignedRequestParams requestParams = new SignedRequestParams("https://account.service.example/v1/account/unbind/third_account");
        requestParams.setSecret("account.service.example");
        Map<String, Object> bodys = new HashMap<>();
        bodys.put("ext_from", platformName);
        bodys.put("ext_id", openId);
        // nick_name comes from the latest bind in this activity, not from this row.
        bodys.put("nick_name", nickName);
        ApiClient.postJson(requestParams.buildUrl(), bodys, new StringCallback() {
            @Override
            public void onResponse(String response, int requestId) {
                Logger.logDebug("BindAccountActivity", "unbindThirdAccount onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    // On success the row is reset to not bound and the cached user record may be
                    // dropped. On a refused code, setPlatformChecked turns the switch back on, but
                    // only while the row's tag is still non-null.
                    if (handleErrorCode(code)) {
                        resetPlatformBinding(currentPlatform);
                        clearCachedThirdAccount(currentPlatform);
                        UiUtils.showToast(context, getResources().getString(R.string.unbind_success));
                    } else {
                        setPlatformChecked(currentPlatform);
                        code = jsonObject.getString("code");
                        if (isValidResponseCode(code)) {
                            UiUtils.showToast(context, UiUtils.getErrorMessage(context, code));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int requestId) {
                Logger.logDebug("BindAccountActivity", "unbindThirdAccount onError");
                // A network failure restores the switch in the same way, because the user had
                // already turned it off.
                setPlatformChecked(currentPlatform);
                ToastUtil.showLong(getResources().getString(R.string.network_check));
            }
        });

    }

    /**
     * 清除缓存账户记录
     * @param platform 连接平台
     */
    private void clearCachedThirdAccount(String platform) {
        // Maps the platform name to the codes that platformNameOf reads back: coocaa 1, qq 2,
        // wechat 3, weibo 4. An unknown name stays 0 and clears nothing.
        int third_account = 0;
        if ("qq".equals(platform)) {
            third_account = 2;
        } else if ("weibo".equals(platform)) {
            third_account = 4;
        } else if ("coocaa".equals(platform)) {
            third_account = 1;
        } else if ("wechat".equals(platform)) {
            third_account = 3;
        }
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        // saveObject is called with null for "UserInfoCenter.dat" only when the unbound platform
        // matches the user's third_account. For example, unbinding "qq" does this only when
        // third_account is 2.
        if (0 != third_account && third_account == userInfo.getThird_account()) {
            UiUtils.saveObject(context, "UserInfoCenter.dat", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set first because initViews, the toggle listeners and the network callbacks
        // all read it.
        context = this;
        // When checkLoginOrRedirect returns false, the method returns before any layout is set, so
        // initViews never runs.
        if (!checkLoginOrRedirect(BindAccountActivity.class)) return;
        setContentView(R.layout.activity_bind_account);
        setTitle(R.string.bind_other_accounts);
        initViews();


    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // initViews also runs again after a mobile is bound (request 6002). Each call resets the
        // icons and labels to the not-bound look, and queryBoundAccounts then re-marks the bound
        // rows.
        mobileItem = (ItemEnterView) findViewById(R.id.ie_bind_mobile);
        coocaaToggle = (MoreItemViewImageToggle) findViewById(R.id.bind_coocaa);
        wechatToggle = (MoreItemViewImageToggle) findViewById(R.id.bind_wechat);
        qqToggle = (MoreItemViewImageToggle) findViewById(R.id.bind_qq);
        weiboToggle = (MoreItemViewImageToggle) findViewById(R.id.bind_weibo);

        coocaaToggle.setIcoImageResource(R.drawable.bind_coocaa);
        wechatToggle.setIcoImageResource(R.drawable.bind_wechat);
        qqToggle.setIcoImageResource(R.drawable.bind_qq);
        weiboToggle.setIcoImageResource(R.drawable.bind_sinaweibo);

        coocaaToggle.setTitleText(getString(R.string.bind_coocaa_title));
        wechatToggle.setTitleText(getString(R.string.bind_wechat_title));
        qqToggle.setTitleText(getString(R.string.bind_qq_title));
        weiboToggle.setTitleText(getString(R.string.bind_weibo_title));

        coocaaToggle.setTitleExpText(getString(R.string.not_bound));
        wechatToggle.setTitleExpText(getString(R.string.not_bound));
        qqToggle.setTitleExpText(getString(R.string.not_bound));
        weiboToggle.setTitleExpText(getString(R.string.not_bound));


        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        TextView mobile = (TextView) mobileItem.getExtraView();
        // With no mobile on record, the row opens BindMobileActivity under request code 6002.
        // Otherwise it shows the masked number and its click listener is removed.
        if (null != userInfo && TextUtils.isEmpty(userInfo.mobile)) {
            mobileItem.setTitleText(getString(R.string.no_bound_mobile_phone));
            mobile.setText("");
            mobileItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    UiUtils.startForResult(context, BindMobileActivity.class, null, 6002);
                }
            });
        } else {
            mobileItem.setTitleText(getString(R.string.mobile_phone));
            mobile.setText(ValidateUtil.maskPhone(userInfo.mobile));
            mobileItem.setOnClickListener(null);
        }

        // The query is asynchronous, so rows switch to bound only when its response arrives.
        queryBoundAccounts();

        initToggleListeners();
    }

    /** 匿名用户检查 **/
    private boolean checkTemporaryAccount() {
        // Returns true, after showing a toast, when third_account is -1. Each toggle listener then
        // turns its switch back off instead of starting a login.
        if (-1 == UserInfoCenter.getInstance().getUserInfo().getThird_account()) {
            ToastUtil.showLong(getString(R.string.temporary_account_bind));
            return true;
        }
        return false;
    }

    /**
     * 设置各平台开关的切换监听
     */
    public void initToggleListeners() {
        // All four listeners follow one pattern. Checked with an empty tag starts that platform's
        // login. Checked with a tag already set is undone, because the row is already bound.
        // Unchecked unbinds using the tag as the open id, and an empty tag makes
        // unbindThirdAccount return at once.
        coocaaToggle.setOnToggleListener(new MoreItemViewImageToggle.OnToggleListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    if (StringUtils.isEmpty(coocaaToggle.getTag())) {
                        if (checkTemporaryAccount()) {
                            coocaaToggle.setSwitchChecked(false);
                            return;
                        }
                        Intent intent = new Intent(context, CoocaaLoginActivity.class);
                        // The result comes back through onActivityResult under request code 60000.
                        startActivityForResult(intent, 60000);
                    } else {
                        coocaaToggle.setSwitchChecked(false);
                        return;
                    }
                } else {
                    Object tag = coocaaToggle.getTag();
                    String openId = "";
                    if (!StringUtils.isEmpty(tag)) {
                        openId = tag.toString();
                    }
                    unbindThirdAccount("coocaa", openId);
                    return;
                }
            }
        });


        wechatToggle.setOnToggleListener(new MoreItemViewImageToggle.OnToggleListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    if (StringUtils.isEmpty(wechatToggle.getTag())) {
                        if (checkTemporaryAccount()) {
                            wechatToggle.setSwitchChecked(false);
                            return;
                        }
                        // A new helper is created for each attempt. The bind itself does not
                        // happen in this listener.
                        wechatLogin = new WeChatLoginHelper(context);
                        wechatLogin.login(true);
                    } else {
                        wechatToggle.setSwitchChecked(false);
                        return;
                    }
                } else {
                    Object tag = wechatToggle.getTag();
                    String openId = "";
                    if (!StringUtils.isEmpty(tag)) {
                        openId = tag.toString();
                    }
                    unbindThirdAccount("wechat", openId);
                    return;
                }
            }
        });

        qqToggle.setOnToggleListener(new MoreItemViewImageToggle.OnToggleListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    if (StringUtils.isEmpty(qqToggle.getTag())) {
                        if (checkTemporaryAccount()) {
                            qqToggle.setSwitchChecked(false);
                            return;
                        }
                        // onAuthSuccess and onAuthFailure handle ThirdPartyLogin outcomes by
                        // platform code; platformNameOf maps code 2 to "qq".
                        thirdPartyLogin = new ThirdPartyLogin(context, "QQ");
                        thirdPartyLogin.authorize(true);
                    } else {
                        qqToggle.setSwitchChecked(false);
                        return;
                    }
                } else {
                    Object tag = qqToggle.getTag();
                    String openId = "";
                    if (!StringUtils.isEmpty(tag)) {
                        openId = tag.toString();
                    }
                    unbindThirdAccount("qq", openId);
                    return;
                }
            }
        });

        weiboToggle.setOnToggleListener(new MoreItemViewImageToggle.OnToggleListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    if (StringUtils.isEmpty(weiboToggle.getTag())) {
                        if (checkTemporaryAccount()) {
                            weiboToggle.setSwitchChecked(false);
                            return;
                        }
                        // Reuses the thirdPartyLogin field, so only the most recent QQ or Weibo
                        // authorization object is held.
                        thirdPartyLogin = new ThirdPartyLogin(context, "SinaWeibo");
                        thirdPartyLogin.authorize(true);
                    } else {
                        weiboToggle.setSwitchChecked(false);
                        return;
                    }
                } else {
                    Object tag = weiboToggle.getTag();
                    String openId = "";
                    if (!StringUtils.isEmpty(tag)) {
                        openId = tag.toString();
                    }
                    unbindThirdAccount("weibo", openId);
                    return;
                }
            }

        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 60000 comes from the "coocaa" switch. On RESULT_OK the openId and nickName
        // extras are bound; any other result turns the switch back off.
        if (60000 == requestCode) {
            if (RESULT_OK == resultCode) {
                String openId = data.getStringExtra("openId");
                String nickName = data.getStringExtra("nickName");
                bindThirdAccount("coocaa", openId, nickName);
            } else {
                setPlatformUnchecked("coocaa");
            }
        } else if (6002 == requestCode && RESULT_OK == resultCode) {
            initViews(); // the bound mobile now shows in its row
        }
    }

    /**
     * 设置指定平台进入选中状态
     * @param type 连接平台
     */
    private void setPlatformChecked(String type) {
        MoreItemViewImageToggle toggle = null;
        if ("qq".equals(type)) {
            toggle = qqToggle;
        } else if ("weibo".equals(type)) {
            toggle = weiboToggle;
        } else if ("coocaa".equals(type)) {
            toggle = coocaaToggle;
        } else if ("wechat".equals(type)) {
            toggle = wechatToggle;
        }
        if (null != toggle) {
            if (null != toggle.getTag()) { // 通过检测绑定参数判断当前开关选中状态
                toggle.setSwitchChecked(true);
            }
        }
    }

    /**
     * 设置指定平台进入未选中状态
     * @param type 连接平台
     */
    private void setPlatformUnchecked(String type) {
        // Unlike setPlatformChecked, this ignores the tag, so a row can be unchecked while still
        // holding an open id.
        MoreItemViewImageToggle toggle = null;
        if ("qq".equals(type)) {
            toggle = qqToggle;
        } else if ("weibo".equals(type)) {
            toggle = weiboToggle;
        } else if ("coocaa".equals(type)) {
            toggle = coocaaToggle;
        } else if ("wechat".equals(type)) {
            toggle = wechatToggle;
        }
        if (null != toggle) {
            toggle.setSwitchChecked(false);
        }
    }

    /**
     * Translates codes 1 to 4 into platform names, the inverse of clearCachedThirdAccount's
     * mapping; e.g. 3 gives "wechat".
     */
    private String platformNameOf(int platformCode) {
        String platform = "weibo";
        if (4 == platformCode) {
            platform = "weibo";
        } else if (3 == platformCode) {
            platform = "wechat";
        } else if (2 == platformCode) {
            platform = "qq";
        } else if (1 == platformCode) {
            platform = "coocaa";
        }
        return platform;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the login screens. With no user info, the
        // intent gets this class's name under "jumpClassName" before the login screen opens.
        if (null == UserInfoCenter.getInstance().getUserInfo()) {
            getIntent().putExtra("jumpClassName", this.getLocalClassName());
            UiUtils.goToLogin(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onAuthSuccess(final int platformCode, final String openId, final String nickName, String avatar) {
        String platform = platformNameOf(platformCode);

        // An authorization result goes straight to the server bind; the avatar is not used.
        bindThirdAccount(platform, openId, nickName);
    }

    @Override
    public void onAuthFailure(int platformCode) {
        // An out-of-range platformCode resolves to "weibo", so the Weibo toggle would be reset.
        String platform = platformNameOf(platformCode);
        resetPlatformBinding(platform);
    }

    /**
     * Full return to the not-bound state: the tag is cleared so the listeners treat the row as
     * unbound again, the switch is turned off, the icon goes back to plain, and a gray "not bound"
     * label is shown. It is used after a successful unbind and on authorization failure.
     */
    private void resetPlatformBinding(String type) {
        MoreItemViewImageToggle toggle = null;
        int resId = 0;
        if ("qq".equals(type)) {
            toggle = qqToggle;
            resId = R.drawable.bind_qq;
        } else if ("weibo".equals(type)) {
            toggle = weiboToggle;
            resId = R.drawable.bind_sinaweibo;
        } else if ("coocaa".equals(type)) {
            toggle = coocaaToggle;
            resId = R.drawable.bind_coocaa;
        } else if ("wechat".equals(type)) {
            toggle = wechatToggle;
            resId = R.drawable.bind_wechat;
        }
        if (null != toggle && resId != 0) {
            toggle.setTag(null);
            toggle.setSwitchChecked(false);
            toggle.setIcoImageResource(resId);
            toggle.setTitleExpText(getResources().getString(R.string.not_bound));
            toggle.setTitleExpTextColor(getResources().getColor(R.color.gray));
        }
    }

}
