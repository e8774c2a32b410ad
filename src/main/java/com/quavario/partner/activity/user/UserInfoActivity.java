package com.quavario.partner.activity.user;

import android.content.Context;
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
public class UserInfoActivity extends BaseTitleActivity {

    private ImageView avatarView;
    private TextView nickNameView;
    private TextView mobileView;
    private Context context;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
            switch (v.getId()) {
                case R.id.tv_bind_account:
                    startActivity(new Intent(context, BindAccountActivity.class));
                    break;
                case R.id.tv_reset_password:
                    Intent intent = new Intent(context, ForgetPasswordActivity.class);
                    intent.putExtra("title", getString(R.string.reset_password_tip));
                    intent.putExtra("mobile", userInfo == null ? null : userInfo.getMobile());
                    startActivity(intent);
                    break;
                case R.id.btn_logout:
                    UserInfoCenter.getInstance().logout();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (!checkLoginOrRedirect(UserInfoActivity.class)) {
            return;
        }
        setContentView(R.layout.activity_user_info);
        setTitle(R.string.account_user_info);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nickNameView = (TextView) findViewById(R.id.tv_nick_name);
        mobileView = (TextView) findViewById(R.id.tv_mobile);
        findViewById(R.id.tv_bind_account).setOnClickListener(clickListener);
        findViewById(R.id.tv_reset_password).setOnClickListener(clickListener);
        findViewById(R.id.btn_logout).setOnClickListener(clickListener);
    }

    /**
     * Shown on each resume, so a mobile bound meanwhile appears.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        if (userInfo == null || avatarView == null) {
            return;
        }
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            Picasso.with(context).load(userInfo.avatar).placeholder(R.drawable.default_icon).into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.default_icon);
        }
        nickNameView.setText(userInfo.nick_name);
        mobileView.setText(TextUtils.isEmpty(userInfo.getMobile())
                ? getString(R.string.no_bound_mobile_phone) : ValidateUtil.maskPhone(userInfo.getMobile()));
    }
}
