/*
 * Holds the app's static screen helpers: toasts, error-code text, opening activities, login
 * redirects and serialized-object files. Navigation runs through openActivity. openRouter looks up
 * a "name#json" string in the ROUTERS table, turns the JSON into Bundle extras via putExtra and
 * opens the mapped screen. openTargetUrl sends http(s) strings to openWebPage and all others to
 * openRouter, behind an identification check. handleLoginExpired chains logout, a toast and
 * goToLogin, which forwards the caller's extras to the login screen, while saveObject and
 * readObject pair up on the same private file name.
 */
package com.quavario.partner.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavario.partner.R;
import com.quavario.partner.activity.customer.CustomerManagerActivity;
import com.quavario.partner.activity.detail.DetailActivity;
import com.quavario.partner.activity.finance.FinanceActivity;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.activity.order.OrderManagerActivity;
import com.quavario.partner.activity.wallet.WalletActivity;
import com.quavario.partner.activity.web.SimpleWebViewActivity;
import com.quavario.partner.app.Logger;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.IdentificationManager;
import com.quavario.partner.utils.common.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 界面工具：提示、打开页面、登录跳转、路由、对象存储。
 */
public class UiUtils {

    private static final String TAG = "UiUtils";

    /**
     * Request code handed to checkIdentification by openTargetUrl.
     */
    private static final int REQUEST_IDENTIFICATION = 0;

    private static final String USER_AGREEMENT_URL =
            "http://app.vendor.example/smarthomeadmin/activityschedule/useragreement.php?language=";

    /**
     * Router name (the text before '#') to the screen it opens.
     */
    private static final Map<String, Class<?>> ROUTERS = new HashMap<String, Class<?>>();

    static {
        // Names are matched exactly after trimming; a name not listed here makes openRouter log it
        // and open nothing.
        ROUTERS.put("router_goods", DetailActivity.class);
        ROUTERS.put("router_wallet", WalletActivity.class);
        ROUTERS.put("router_finance", FinanceActivity.class);
        ROUTERS.put("router_customer", CustomerManagerActivity.class);
        ROUTERS.put("router_order", OrderManagerActivity.class);
    }

    public static void showToast(Context context, int resId) {
        // The resource is resolved here, so resId must be a string resource.
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        // The application context is passed so the toast is not tied to the calling screen.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    /**
     * The text for a server error code; unknown codes read "请求失败(错误码:code)".
     */
    public static String getErrorMessage(Context context, String code) {
        int resId;
        // Switching on a null String throws, so null is mapped to the empty string first and lands
        // in the default branch. For example, "205003" gives error_mobile_unregistered, while
        // "999" or null reach the default.
        switch (code == null ? "" : code) {
            case "403001":
                resId = R.string.user_token_failure;
                break;
            case "403004":
                resId = R.string.system_time_wrong;
                break;
            case "205001":
                resId = R.string.error_mobile_registered;
                break;
            case "205002":
                resId = R.string.error_password_wrong;
                break;
            case "205003":
                resId = R.string.error_mobile_unregistered;
                break;
            case "205004":
                resId = R.string.error_captcha_wrong;
                break;
            case "205005":
                resId = R.string.str_usr_error;
                break;
            case "205006":
                resId = R.string.error_account_bound;
                break;
            case "205007":
                resId = R.string.error_account_not_bound;
                break;
            case "205008":
                resId = R.string.error_password_short;
                break;
            default:
                // The original code, not the empty string, is the format argument, so "999" fills
                // in 999 and a null code formats as null.
                return context.getString(R.string.error_unknown, code);
        }
        return context.getString(resId);
    }

    public static int getVersionCode(Context context) {
        // Reads the cached AppInfo value; the context argument is not used.
        return AppInfo.getInstance().versionCode;
    }

    /**
     * 1 when the package is installed, else 0.
     */
    public static int checkAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Opens clazz with extras; finishSelf also closes the calling activity.
     */
    public static void openActivity(Context context, Class<?> clazz, Bundle extras, boolean finishSelf) {
        Intent intent = new Intent(context, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes
        // Android throw, so service or application contexts get a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // finishSelf has no effect for a non-Activity context.
        if (finishSelf && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * context must be an Activity; it gets the result under requestCode.
     */
    public static void startForResult(Context context, Class<?> clazz, Bundle extras, int requestCode) {
        Intent intent = new Intent(context, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Writes obj (Serializable, or null to clear) to the app's private file fileName.
     */
    public static boolean saveObject(Context context, String fileName, Object obj) {
        // MODE_PRIVATE replaces any earlier content of the file, and try-with-resources closes the
        // stream on both paths. A failure to open the file (FileNotFoundException is an
        // IOException) also returns false.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(obj);
            return true;
        } catch (IOException e) {
            Logger.logError(TAG, "saveObject " + fileName + " failed: " + e);
            return false;
        }
    }

    /**
     * What saveObject wrote, or null when there is no such file or it cannot be read.
     */
    public static Object readObject(Context context, String fileName) {
        // The ObjectInputStream constructor reads the stream header at once, so an empty or
        // truncated file fails here with an IOException and yields null.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            return in.readObject();
        } catch (FileNotFoundException e) {
            // A missing file is an ordinary case, so it is not logged. A stored null also reads
            // back as null, so callers cannot tell the two apart.
            return null;
        } catch (IOException | ClassNotFoundException e) {
            Logger.logError(TAG, "readObject " + fileName + " failed: " + e);
            return null;
        }
    }

    /**
     * A user with both a token and a user id.
     */
    public static boolean isLoggedIn(UserInfo userInfo) {
        // TextUtils.isEmpty treats null and "" alike, so either field missing means logged out.
        return userInfo != null && !TextUtils.isEmpty(userInfo.getAccessToken())
                && !TextUtils.isEmpty(userInfo.getUserId());
    }

    /**
     * Opens the login screen and closes the calling activity. The caller's extras go with it, so a
     * "jumpClassName" the caller put there reaches LoginActivity, whose broadcast reopens that screen.
     */
    public static void goToLogin(Context context) {
        // A non-Activity context has no intent, so the login screen then opens without extras.
        Intent callerIntent = context instanceof Activity ? ((Activity) context).getIntent() : null;
        openActivity(context, LoginActivity.class, callerIntent == null ? null : callerIntent.getExtras(), false);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * For a 403001 answer: ends the session, says so and opens the login screen.
     */
    public static void handleLoginExpired(Context context) {
        // The order is logout, then the toast, then goToLogin, which also finishes an Activity
        // context.
        UserInfoCenter.getInstance().logout();
        showToast(context, context.getString(R.string.user_token_failure));
        goToLogin(context);
    }

    /**
     * Opens the screen a router names: "router_goods#{"s_id":"101"}". The JSON's values are passed
     * as extras; the router's s_id also goes as service_id, the name the detail screen reads.
     */
    public static void openRouter(Context context, String routers) {
        if (TextUtils.isEmpty(routers)) {
            return;
        }
        // For "router_goods#{"s_id":"101"}", hash is 12, the name is "router_goods" and the JSON
        // text starts at 13. With no '#', the whole trimmed string is the name and no extras are
        // added.
        int hash = routers.indexOf('#');
        String name = (hash < 0 ? routers : routers.substring(0, hash)).trim();
        Class<?> screen = ROUTERS.get(name);
        if (screen == null) {
            Logger.logError(TAG, "unknown router: " + routers);
            return;
        }
        Bundle extras = new Bundle();
        // Parsing is skipped when there is no '#' or nothing after it, so "router_wallet#" opens
        // with empty extras; "router_wallet#{}" parses to an empty object.
        if (hash >= 0 && hash < routers.length() - 1) {
            try {
                // Malformed JSON throws here before any key is copied, so the screen still opens,
                // with empty extras.
                JSONObject args = new JSONObject(routers.substring(hash + 1));
                Iterator<String> keys = args.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values keep their JSON type: {"s_id":101} stores an int extra, which a
                    // getStringExtra reader sees as null.
                    putExtra(extras, key, args.get(key));
                }
                // An explicit service_id wins over s_id. getString also converts numbers, so
                // {"s_id":101} still yields the string "101" here.
                if (args.has("s_id") && !args.has("service_id")) {
                    extras.putString("service_id", args.getString("s_id"));
                }
            } catch (JSONException e) {
                Logger.logError(TAG, "bad router arguments: " + routers);
            }
        }
        // Reached for every known name, whether or not the arguments parsed.
        openActivity(context, screen, extras, false);
    }

    /**
     * An http(s) address opens in the web screen; anything else is taken as a router, opened as a
     * grid tap opens it: once IdentificationManager's check passes (context is an Activity).
     */
    public static void openTargetUrl(final Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            openWebPage(context, url, null);
        } else {
            // A failed check opens nothing; the router string is only opened from the listener.
            IdentificationManager.getInstance().checkIdentification(context, REQUEST_IDENTIFICATION,
                    new IdentificationManager.ResultListener() {
                        @Override
                        public void onResult(boolean isIdentification) {
                            if (isIdentification) {
                                openRouter(context, url);
                            }
                        }
                    });
        }
    }

    public static void openUserAgreement(Context context) {
        // Only the language part of the configuration locale is compared. An English locale
        // appends "en"; any other locale appends the other code.
        String language = Locale.ENGLISH.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage()) ? "en" : "zn";
        openWebPage(context, USER_AGREEMENT_URL + language, context.getString(R.string.user_agreement_title));
    }

    private static void openWebPage(Context context, String url, String title) {
        Bundle extras = new Bundle();
        // url is always set, but title only when given, so pages from openTargetUrl open with no
        // title extra.
        extras.putString("url", url);
        if (title != null) {
            extras.putString("title", title);
        }
        openActivity(context, SimpleWebViewActivity.class, extras, false);
    }

    private static void putExtra(Bundle extras, String key, Object value) {
        // org.json parses numbers as Integer, Long or Double by size and form, and each gets the
        // matching typed extra. For example, 7 becomes putInt, 3000000000 putLong and 1.5
        // putDouble.
        if (value instanceof Integer) {
            extras.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            extras.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            extras.putDouble(key, (Double) value);
        } else if (value instanceof Boolean) {
            extras.putBoolean(key, (Boolean) value);
        } else if (value != JSONObject.NULL) {
            extras.putString(key, String.valueOf(value));
        }
    }
}
