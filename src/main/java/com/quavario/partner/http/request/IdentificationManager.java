/*
 * Gates partner work on the server's identification status. checkIdentification posts a signed
 * status request and copies the returned role fields into the session user. answer then decides
 * from the session's role status. A passed partner goes on to fetch the identification info, whose
 * store id is saved, before the listener hears true; anyone else is sent to the identification
 * screen and hears false at once. Both network calls come back on the main thread through
 * ApiClient.
 */
package com.quavario.partner.http.request;

import android.content.Context;
import android.os.Bundle;

import com.quavario.partner.activity.identification.IdentificationActivity;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.IdentifyInfo;
import com.quavario.partner.data.RoleIdentificationInfo;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.utils.ui.UiUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 平台认证检查：asks the server for the logged-in user's identification status before a partner
 * job opens. Only an identified partner (role_status 3, as MeUIHelper reads it) passes; anyone
 * else is sent to IdentificationActivity.
 */
public class IdentificationManager {
    private static final String TAG = "IdentificationManager";
    private static final String STATUS_URL = "https://service.app.example/v1/partner/identifystatus";
    private static final String INFO_URL = "https://service.app.example/v1/partner/identify/info";
    /**
     * Compared with the session user's roleStatus; 0, the value used when there is no user, never
     * passes.
     */
    public static final int STATUS_PASSED = 3;

    private static IdentificationManager instance;

    public interface ResultListener {
        void onResult(boolean isIdentification);
    }

    public static synchronized IdentificationManager getInstance() {
        if (instance == null) {
            instance = new IdentificationManager();
        }
        return instance;
    }

    /**
     * Answers the listener on the main thread. For an identified partner it first fetches the
     * identification info, whose flagship_store_id the partner screens send as partner_id. For
     * anyone else it answers false and opens IdentificationActivity, whose result the context (an
     * Activity) gets under requestCode. A failed request judges by the status already known.
     */
    public void checkIdentification(final Context context, final int requestCode, final ResultListener listener) {
        ApiClient.postForm(new SignedRequestParams(STATUS_URL).buildUrl(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                IdentifyInfo status = ApiClient.parseJson(response, IdentifyInfo.class);
                UserInfo info = UserInfoCenter.getInstance().getUserInfo();
                // The session changes only for a code-0 answer with data and a logged-in user;
                // otherwise the values already held are kept and used.
                if (status != null && status.code == 0 && status.data != null && info != null) {
                    // These changes are in memory only here; they are saved when saveFlagshipStore
                    // persists the session for a passed partner.
                    info.setRoleId(status.data.role_id);
                    info.setRoleStatus(status.data.role_status);
                    info.setAddressStatus(status.data.address_status);
                    info.setRegionCode(status.data.region_code);
                }
                answer(context, requestCode, listener);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug(TAG, "checkIdentification onError: " + e.getMessage());
                // A network failure still answers from the status already in the session, so the
                // listener is always called.
                answer(context, requestCode, listener);
            }
        });
    }

    private void answer(Context context, int requestCode, final ResultListener listener) {
        UserInfo info = UserInfoCenter.getInstance().getUserInfo();
        int roleStatus = info == null ? 0 : info.getRoleStatus();
        if (roleStatus == STATUS_PASSED) {
            // true is given once the info request has ended, even when it failed and info is null.
            queryIdentificationInfo(new InfoListener() {
                @Override
                public void onInfo(RoleIdentificationInfo info) {
                    listener.onResult(true);
                }
            });
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("role_status", roleStatus);
        // The current role status goes along under role_status, for example 0 when there is no
        // session.
        UiUtils.startForResult(context, IdentificationActivity.class, extras, requestCode);
        // false is given right after the screen starts, not when it returns; the screen's result
        // comes back to the context's onActivityResult under requestCode.
        listener.onResult(false);
    }

    public interface InfoListener {
        /**
         * info is null when the request failed or did not parse.
         */
        void onInfo(RoleIdentificationInfo info);
    }

    /**
     * Fetches the user's identification info; its flagship_store_id becomes the session's
     * flagship store id, which is saved.
     */
    public void queryIdentificationInfo(final InfoListener listener) {
        ApiClient.postForm(new SignedRequestParams(INFO_URL).buildUrl(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // parseJson gives null for an empty or malformed answer; saveFlagshipStore then
                // changes nothing, and the listener gets null.
                RoleIdentificationInfo info = ApiClient.parseJson(response, RoleIdentificationInfo.class);
                saveFlagshipStore(info);
                listener.onInfo(info);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug(TAG, "queryIdentificationInfo onError: " + e.getMessage());
                listener.onInfo(null);
            }
        });
    }

    /**
     * Joins a code-0 answer's flagship_store_id to the logged-in user.
     */
    public static void saveFlagshipStore(RoleIdentificationInfo info) {
        UserInfo user = UserInfoCenter.getInstance().getUserInfo();
        // A failed answer or a missing session leaves the stored store id as it was.
        if (info != null && info.code == 0 && info.data != null && user != null) {
            user.setFlagshipStoreId(info.data.flagship_store_id);
            UserInfoCenter.getInstance().persistent();
        }
    }
}
