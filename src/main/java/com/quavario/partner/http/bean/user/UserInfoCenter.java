/*
 * Keeps the process's one session as a singleton that is created on first use and restored from a
 * private file. Changes made through the setters stay in memory until persistent() writes the
 * whole object, UserInfo included, so callers change first and then save. The static setUserInfo
 * builds a session from a third-party sign-in.
 */
package com.quavario.partner.http.bean.user;

import android.content.Context;

import com.quavario.partner.app.MyApplication;
import com.quavario.partner.utils.ui.UiUtils;

import java.io.Serializable;

/**
 * 用户会话：当前用户及其凭证。persistent() 保存到 UserInfoCenter.dat，getInstance() 从中恢复，
 * logout() 清除。
 */
public class UserInfoCenter implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String FILE_NAME = "UserInfoCenter.dat";

    /**
     * Created by the first getInstance call; every later call returns the same object, also after
     * logout, which clears its fields instead of replacing it.
     */
    private static UserInfoCenter instance;

    private UserInfo userInfo;
    /**
     * Held next to the user's own accessToken; the static setUserInfo sets both to the same value.
     */
    private String mAccessToken;
    public String hx_account;
    public String hx_passwd;
    private boolean autoLogin;
    private String signInfo;

    private UserInfoCenter() {
    }

    public static synchronized UserInfoCenter getInstance() {
        if (instance == null) {
            Context context = MyApplication.getContext();
            // Without an application context nothing is read; an empty session is used then, and
            // also when what was read is not a UserInfoCenter, such as when nothing was saved.
            Object saved = context == null ? null : UiUtils.readObject(context, FILE_NAME);
            instance = saved instanceof UserInfoCenter ? (UserInfoCenter) saved : new UserInfoCenter();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Starts a session from a third-party sign-in: its open id and token stand for the user until
     * the passport login answers with the app's own.
     */
    public static void setUserInfo(String openId, String nickName, String avatar, int thirdAccount, String accessToken) {
        UserInfo info = new UserInfo();
        info.setUserId(openId);
        info.setNick_name(nickName);
        info.setAvatar(avatar);
        info.setThird_account(thirdAccount);
        info.setAccessToken(accessToken);
        // getInstance may restore a saved session first; its user is then replaced, while
        // hx_account, hx_passwd, autoLogin and signInfo keep their restored values.
        UserInfoCenter center = getInstance();
        center.setUserInfo(info);
        center.setmAccessToken(accessToken);
    }

    public void setmAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setSignInfo(String signInfo) {
        this.signInfo = signInfo;
    }

    /**
     * Saves the session to UserInfoCenter.dat.
     */
    public void persistent() {
        Context context = MyApplication.getContext();
        if (context != null) {
            // Without a context nothing is written, and the change lasts only until the process
            // ends.
            UiUtils.saveObject(context, FILE_NAME, this);
        }
    }

    /**
     * Forgets the user and overwrites the saved session with nothing.
     */
    public void logout() {
        // Fields are cleared on the shared instance, so every holder of getInstance() sees the
        // logout at once.
        userInfo = null;
        mAccessToken = null;
        hx_account = null;
        hx_passwd = null;
        autoLogin = false;
        signInfo = null;
        Context context = MyApplication.getContext();
        if (context != null) {
            UiUtils.saveObject(context, FILE_NAME, null);
        }
    }
}
