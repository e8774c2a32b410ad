/*
 * Collects user feedback. init registers lifecycle callbacks on the application that record the
 * resumed activity. showFeedback builds an InputDialog over that activity. On confirm,
 * sendFeedback posts the trimmed text and the user's mobile as JSON to a signed URL, then toasts
 * the outcome on the same activity. init must run once before showFeedback, and each further init
 * registers another set of callbacks.
 */
package com.quavario.partner.push.feedback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavario.partner.R;
import com.quavario.partner.app.MyApplication;
import com.quavario.partner.dialog.InputDialog;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.BaseData;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.ui.UiUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 意见反馈. init() follows the activity in front, so that showFeedback() can open the text form
 * over it; the text goes to the feedback endpoint with the user's mobile as the contact.
 */
public class FeedbackManager {
    private static final String FEEDBACK_URL = "https://service.app.example/v1/feedback/submit";

    private static FeedbackManager instance;
    /**
     * The last resumed activity. It is cleared only when that same activity is destroyed, so a
     * paused or stopped one stays here.
     */
    private Activity currentActivity;

    public static synchronized FeedbackManager getInstance() {
        if (instance == null) {
            instance = new FeedbackManager();
        }
        return instance;
    }

    public void init() {
        MyApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check stops the destroy of an older activity from clearing a newer
                // one that resumed after it.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Opens the feedback form over the activity in front; nothing opens before init().
     */
    public void showFeedback() {
        // Copied to a final local so the dialog and the network callbacks keep the activity they
        // opened on, even if another one resumes meanwhile.
        final Activity activity = currentActivity;
        if (activity == null) {
            return;
        }
        InputDialog dialog = new InputDialog(activity, R.style.InputDialogStyle) {
            @Override
            public void onConfirm() {
                // Trimmed first so input of only spaces counts as empty; the toast then shows and
                // the dialog stays open for another try.
                String content = getContent().trim();
                if (TextUtils.isEmpty(content)) {
                    UiUtils.showToast(activity, R.string.feedback_empty);
                    return;
                }
                // Dismissed before the request goes out, so the form cannot be confirmed a second
                // time for the same text.
                dismiss();
                sendFeedback(activity, content);
            }

            @Override
            public void onCancel() {
                dismiss();
            }
        };
        dialog.setTitleText(activity.getString(R.string.feedback_title));
        dialog.show();
    }

    private void sendFeedback(final Activity activity, String content) {
        UserInfo user = UserInfoCenter.getInstance().getUserInfo();
        Map<String, Object> body = new HashMap<>();
        body.put("content", content);
        // With no signed-in user the contact is sent as an empty string.
        body.put("contact", user == null ? "" : user.getMobile());
        ApiClient.postJson(new SignedRequestParams(FEEDBACK_URL).buildUrl(), body, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                BaseData resp = ApiClient.parseJson(response, BaseData.class);
                // Success needs a parsed BaseData with code 0. Any other answer shows the same
                // failure toast as a network error.
                UiUtils.showToast(activity, resp != null && resp.code == 0 ? R.string.feedback_sent : R.string.feedback_failed);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                UiUtils.showToast(activity, R.string.feedback_failed);
            }
        });
    }
}
