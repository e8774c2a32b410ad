/*
 * Shows a dialog saying the login has expired; on confirmation it opens the login screen with the
 * class to return to and closes the current screen. Access goes through a lazily created
 * singleton. The dialog needs an Activity context, and any other context only logs a debug
 * message.
 */
package com.quavario.partner.activity.finance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.app.Logger;

public class FinanceLoginHelper {
    private static FinanceLoginHelper instance = null;

    private FinanceLoginHelper() {
    }

    /**
     * Double-checked locking creates the single instance on the first call.
     */
    public static FinanceLoginHelper getInstance() {
        if (instance == null) {
            synchronized (FinanceLoginHelper.class) {
                if (instance == null) {
                    instance = new FinanceLoginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 重新登录弹出框
     *
     * @param context   上下文context
     * @param targetClass 跳转类
     */
    public void showReloginDialog(final Context context, final Class targetClass) {
        if (context instanceof Activity) {
            // A screen the user has already left shows no dialog.
            if (((Activity) context).isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("当前登录已失效,请重新登录!");
            // This button is the dialog's only action: it starts the login screen, then dismisses
            // the dialog and finishes the calling Activity.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    // The login screen receives the target class under "jumpClassName".
                    // targetClass must be non-null by the time the button is pressed.
                    intent.putExtra("jumpClassName", targetClass.getName());
                    context.startActivity(intent);
                    dialog.dismiss();
                    ((Activity) context).finish();
                }
            });
            AlertDialog dialog = builder.create();
            // Touches outside the dialog do not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            Logger.logDebug("FinanceHelper", "参数错误!请传入activity");
        }

    }
}
