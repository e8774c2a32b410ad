// Stand-in for the WeChat open SDK's API factory (com.tencent.mm.opensdk.openapi.WXAPIFactory;
// the SDK is served only as an AAR that hands requests to the WeChat client app, which can't be
// had here). Written from the app's calls alone, it plays the client too. There is no WeChat client: the device's WeChat
// account is an id made once per install and kept in preferences. A sign-in request is answered at
// once by starting the app's own <package>.wxapi.WXEntryActivity with a fresh one-time auth code
// (extras "code" and "state"), as the client would after the user agrees. The code is
// "wxcode-<account>-<random part>", so that the server exchanging it finds the same account.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
    private static final String CLIENT_PACKAGE = "com.tencent.mm";

    /**
     * checkSignature is ignored here; with it true, the WeChat SDK checks the WeChat client's
     * signing certificate before it sends requests.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredId;

            @Override
            public boolean registerApp(String id) {
                registeredId = id;
                return true;
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                if (registeredId == null || !installed(context)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
                intent.putExtra("code", "wxcode-" + accountId(context) + "-" + UUID.randomUUID().toString().replace("-", ""));
                intent.putExtra("state", req.state);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean openWXApp() {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(CLIENT_PACKAGE);
                if (intent == null) {
                    return false;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        };
    }

    static boolean installed(Context context) {
        try {
            context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static String accountId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("account", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("account", id).commit();
        }
        return id;
    }
}
