/*
 * Each subclass supplies onSuccess and serves as the callback of one post. post shows the loading
 * dialog, signs the url with host set as the secret and posts the map as JSON. onResponse and
 * onError both dismiss the dialog first, then show a toast or pass the parsed answer on.
 */
package com.quavario.partner.activity.login;

import com.zhy.http.okhttp.callback.StringCallback;
import com.quavario.partner.R;
import com.quavario.partner.base2.BaseActivity;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.UiUtils;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of the new account screens (captcha, SMS login, register, bind mobile), posted while
 * the screen's loading dialog shows. Code 0 goes to onSuccess; another code shows its message, a
 * failed call network_check.
 */
public abstract class AccountRequest extends StringCallback {

    private final BaseActivity activity;

    protected AccountRequest(BaseActivity activity) {
        this.activity = activity;
    }

    protected abstract void onSuccess(JSONObject answer) throws JSONException;

    /** Posts map as JSON to url, signed for host, with the loading dialog showing loadingText. */
    public void post(String url, String host, int loadingText, Map<String, Object> map) {
        activity.showLoadingWithTitle(activity.getString(loadingText));
        SignedRequestParams params = new SignedRequestParams(url);
        params.setSecret(host);
        ApiClient.postJson(params.buildUrl(), map, this);
    }

    @Override
    public void onResponse(String json, int id) {
        activity.dismissLoading();
        try {
            JSONObject answer = new JSONObject(json);
            // getString also turns a numeric code into a string, so a code of 0 matches "0". A
            // missing code throws, and like invalid JSON or a JSONException from onSuccess, it is
            // only printed, with no toast.
            String code = answer.getString("code");
            if ("0".equals(code)) {
                onSuccess(answer);
            } else {
                // The text is looked up from the code by UiUtils rather than taken from the
                // answer.
                UiUtils.showToast(activity, UiUtils.getErrorMessage(activity, code));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        activity.dismissLoading();
        ToastUtil.showLong(activity.getString(R.string.network_check));
    }
}
