/*
 * Profile screen that reads everything from the UserInfoCenter session rather than from a request.
 * onCreate wires the three actions after the login check, and onResume fills the avatar, nickname
 * and mobile each time the screen comes back. Logging out clears the session and closes the
 * screen, and the password reset opens with the session's mobile put in the intent.
 */
package com.quavario.partner.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavario.partner.R;
import com.quavario.partner.activity.login.ForgetPasswordActivity;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.utils.common.ValidateUtil;

/**
 * 个人资料: the session's avatar, nickname and masked mobile. It opens the bound accounts and the
 * password reset, and logs out. Without a session it sends the user to login first.
 */
public class UserInfoActivity extends BaseTitleActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no session, the base class redirects and the layout is never set, so the later
        // onResume finds no avatar view and returns early.
        if (!checkLoginOrRedirect(UserInfoActivity.class)) {
            return;
        }
        setContentView(R.layout.activity_user_info);
        setTitle(R.string.account_user_info);
        findViewById(R.id.tv_bind_account).setOnClickListener(this);
        findViewById(R.id.tv_reset_password).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_bind_account) {
            startActivity(new Intent(this, BindAccountActivity.class));
        } else if (v.getId() == R.id.tv_reset_password) {
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            intent.putExtra("title", getString(R.string.reset_password_tip));
            intent.putExtra("mobile", UserInfoCenter.getInstance().getUserInfo().getMobile());
            startActivity(intent);
        } else {
            // The session is cleared on the same instance before finish, so any screen that
            // resumes afterwards sees no user.
            UserInfoCenter.getInstance().logout();
            finish();
        }
    }

    /**
     * Shown on each resume, so a mobile bound meanwhile appears.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        ImageView avatarView = (ImageView) findViewById(R.id.iv_avatar);
        // A null avatar view means the content was never set, as after the login redirect in
        // onCreate; a null user means no one is logged in.
        if (userInfo == null || avatarView == null) {
            return;
        }
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            // The default icon shows while the remote avatar loads, and stays if the load does not
            // replace it.
            Picasso.with(this).load(userInfo.avatar).placeholder(R.drawable.default_icon).into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.default_icon);
        }
        ((TextView) findViewById(R.id.tv_nick_name)).setText(userInfo.nick_name);
        ((TextView) findViewById(R.id.tv_mobile)).setText(TextUtils.isEmpty(userInfo.getMobile())
                ? getString(R.string.no_bound_mobile_phone) : ValidateUtil.maskPhone(userInfo.getMobile()));
    }
}
