/*
 * Drives the profile screen's views for its host fragment: it binds them, shows the signed-in
 * user, and shows the identification and address review states read from the shared UserInfoCenter
 * user. initViews must run first, because the other rendering methods write to the views it finds.
 * On resume, a signed request refreshes the role and address status in the shared user and then
 * re-renders the status texts, while the name, mobile and avatar render at once from the stored
 * user. Clicks either open screens directly, require a login, or go through runtime permission
 * requests whose results come back through the fragment.
 */
package com.quavario.partner.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;
import com.quavario.partner.R;
import com.quavario.partner.activity.about.AboutActivity;
import com.quavario.partner.activity.address.AddressListActivity;
import com.quavario.partner.activity.identification.IdentificationActivity;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.activity.user.UserInfoActivity;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.IdentifyInfo;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.notify.RedPointManager;
import com.quavario.partner.push.feedback.FeedbackManager;
import com.quavario.partner.utils.common.DateUtils;
import com.quavario.partner.utils.common.PreferenceUtil;
import com.quavario.partner.utils.common.ValidateUtil;
import com.quavario.partner.utils.ui.FontUtils;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.ItemEnterView;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

public class MeUIHelper implements View.OnClickListener {
    private View rootView;

    private Activity activity;
    private Fragment fragment;
    /**
     * Extra views of the identification and address items, filled by refreshIdentifyStatus.
     */
    private TextView identificationStatusView;
    private TextView addressStatusView;
    private ItemEnterView identificationItem;
    private ItemEnterView addressManagerItem;
    private ItemEnterView aboutUsItem;

    private ImageView avatarView;
    private TextView nickNameView;
    private TextView mobileView;
    private TextView loginView;

    public MeUIHelper(Activity activity, Fragment fragment, View rootView) {
        this.activity = activity;
        this.fragment = fragment;
        this.rootView = rootView;
    }

    /**
     * Maps a review status to one of four labels: 0 keeps defaultText, 1 shows failText, 2
     * reviewingText and 3 passedText, while any other value, such as 4 or -1, clears the view. For
     * example, an address status of 2 with the address labels shows the reviewing label.
     */
    private void setStatusText(int status, String defaultText, String failText, String reviewingText, String passedText, TextView view) {
        String text = defaultText;

        switch (status) {
            case 0:
                break;
            case 1:
                text = failText;
                break;
            case 2:
                text = reviewingText;
                break;
            case 3:
                text = passedText;
                break;
            default:
                text = "";
                break;
        }

        view.setText(text);
    }

    /**
     * Shared look for both status views: 13sp red text that starts empty until a status is known.
     */
    private void styleStatusView(TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(activity.getResources().getColor(R.color.red_c02240));
        view.setText("");
    }

    @Override
    public void onClick(View v) {
        // Stays null for the permission-gated items and for a failed login check, so only the
        // direct cases start an activity below.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.about_us:
                intent = new Intent(activity, AboutActivity.class);
                MobclickAgent.onEvent(activity, "fragment_me_click_about_us");
                break;
            case R.id.head_pic:
                intent = new Intent(activity, UserInfoActivity.class);
                MobclickAgent.onEvent(activity, "fragment_me_click_avatar");
                break;

            // Same destination as the avatar, but it logs no analytics event.
            case R.id.tv_login:
                intent = new Intent(activity, UserInfoActivity.class);
                break;

            case R.id.identification_edit:
                // When not logged in, ensureLoggedIn has already opened the login screen and the
                // identification screen is not started.
                if (ensureLoggedIn()) {
                    intent = new Intent(activity, IdentificationActivity.class);
                    // Reads the role status last stored by queryIdentificationInfo, so it may be
                    // stale until that response arrives.
                    intent.putExtra("role_status",UserInfoCenter.getInstance().getUserInfo().getRoleStatus());
                    MobclickAgent.onEvent(activity,"fragment_me_click_identify");
                }
                break;

            case R.id.iev_address_manager:
                // The address list opens either at once or after the permission result reaches the
                // fragment's case 3.
                requestLocationPermission();
                break;

            case R.id.feedback:
                // Feedback opens either at once or after the permission result reaches the
                // fragment's case 2.
                requestStoragePermission();
                break;
        }
        if (null != intent)
            activity.startActivity(intent);
    }

    /* 平台认证 */
    private void queryIdentificationInfo() {
        SignedRequestParams params = new SignedRequestParams("https://service.app.example/v1/partner/identifystatus");
        Logger.logError("FragmentMeUIHelper","queryIdentificationInfo .onError .paramsUtil.getFullRequestUrl():"+params.buildUrl());

        // On success the shared user is updated in place; a parse failure, a non-zero code or
        // missing data leaves it untouched, and errors are only logged.
        ApiClient.postForm(params.buildUrl(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug("FragmentMeUIHelper", "queryIdentificationInfo . onResponse .response:" + response);
                Gson gson = new Gson();
                IdentifyInfo status = null;
                try {
                    status = gson.fromJson(response, IdentifyInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    status = null;
                }

                if (status != null && status.code == 0 && null != status.data) {
                    //设置角色状态
                    UserInfo info = UserInfoCenter.getInstance().getUserInfo();
                    // Writes all four fields into the shared user object, so later reads such as
                    // the role_status extra in onClick see the new values, and then re-renders the
                    // status labels.
                    info.setRoleId(status.data.role_id);
                    info.setRoleStatus(status.data.role_status);
                    info.setAddressStatus(status.data.address_status);
                    info.setRegionCode(status.data.region_code);

                    //显示账户信息
                    refreshIdentifyStatus();
                }
            }

            @Override
            public void onError(Call call, Exception exception, int statusCode) {
                Logger.logDebug("FragmentMeUIHelper", "queryIdentificationInfo .onError .e:" + exception.getMessage());
            }
        });
    }
    /* 平台认证end */

    /* 基本个人信息 */

    private void updateUserInfo() {
        // A null user means nobody is signed in, and the screen falls back to the logged-out
        // layout.
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        if (null != userInfo) {
            loginView.setVisibility(View.GONE);
            mobileView.setVisibility(View.VISIBLE);
            nickNameView.setVisibility(View.VISIBLE);
            // Picasso shows the default icon while the avatar URL loads; an empty URL uses the
            // icon directly.
            if (!TextUtils.isEmpty(userInfo.avatar)) {
                Picasso.with(activity)
                        .load(userInfo.avatar)
                        .placeholder(R.drawable.default_icon)
                        .into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.default_icon);
            }
            nickNameView.setText(userInfo.nick_name);
            nickNameView.setTypeface(FontUtils.defaultTypeface);
            String format = activity.getString(R.string.phone_num_tip);
            // The mobile number is masked by ValidateUtil.maskPhone before being formatted into
            // the phone_num_tip string; a null mobile leaves the field blank.
            mobileView.setText(userInfo.getMobile() == null ? "" : String.format(format, ValidateUtil.maskPhone(userInfo.getMobile())));
        } else {
            showLoggedOut();
        }
    }

    /**
     * Resets every user field so nothing from a previous account stays visible.
     */
    private void showLoggedOut() {
        loginView.setVisibility(View.VISIBLE);
        mobileView.setVisibility(View.GONE);
        nickNameView.setVisibility(View.GONE);
        avatarView.setImageResource(R.drawable.default_icon);
        nickNameView.setText("");
        mobileView.setText("");
    }

    /* 基本个人信息end */


    private boolean ensureLoggedIn() {
        // Returns true only when UiUtils.isLoggedIn accepts the stored user; otherwise it starts
        // LoginActivity with request code 0 and returns false.
        boolean bLoggedIn = false;
        if(!UiUtils.isLoggedIn(UserInfoCenter.getInstance().getUserInfo())) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(intent,0);
        } else {
            bLoggedIn = true;
        }

        return bLoggedIn;
    }

    private void requestStoragePermission() {//申请存储空间
        // Below API 23 permissions are granted at install time, so feedback opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Collects only the permissions still missing; request code 2 matches the case in
            // MeFragment.onRequestPermissionsResult that opens feedback.
            ArrayList<String> needPermissions = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.CAMERA);
            }

            // When both are already granted, no dialog is shown and feedback opens at once.
            if (needPermissions.size() > 0) {
                String[] permissions = new String[needPermissions.size()];
                needPermissions.toArray(permissions);
                activity.requestPermissions(permissions, 2);
            } else
                openFeedback();
        } else
            openFeedback();
    }

    private void requestLocationPermission() {//申请位置定位
        // Same pattern as the storage request but with code 3, which MeFragment handles by
        // starting location and opening the address list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> needPermissions = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (needPermissions.size() > 0) {
                String[] permissions = new String[needPermissions.size()];
                needPermissions.toArray(permissions);
                activity.requestPermissions(permissions, 3);
            } else
                openAddressList();
        } else
            openAddressList();
    }

    public void initViews() {

        // Each status view is its item's extra view cast to TextView, then styled and cleared
        // before any status arrives.
        identificationItem = (ItemEnterView) rootView.findViewById(R.id.identification_edit);
        identificationItem.setOnClickListener(this);
        identificationStatusView = (TextView) identificationItem.getExtraView();
        styleStatusView(identificationStatusView);

        addressManagerItem = (ItemEnterView) rootView.findViewById(R.id.iev_address_manager);
        addressManagerItem.setOnClickListener(this);
        addressStatusView = (TextView) addressManagerItem.getExtraView();
        styleStatusView(addressStatusView);

        // head_pic is both a click target and avatarView, and tv_login is both a click target and
        // loginView.
        rootView.findViewById(R.id.about_us).setOnClickListener(this);
        rootView.findViewById(R.id.head_pic).setOnClickListener(this);
        rootView.findViewById(R.id.tv_login).setOnClickListener(this);
        rootView.findViewById(R.id.feedback).setOnClickListener(this);

        avatarView = (ImageView) rootView.findViewById(R.id.head_pic);
        nickNameView = (TextView) rootView.findViewById(R.id.nick_name);
        mobileView = (TextView) rootView.findViewById(R.id.tv_mobile);
        loginView = (TextView) rootView.findViewById(R.id.tv_login);

        aboutUsItem = (ItemEnterView) rootView.findViewById(R.id.about_us);
        aboutUsItem.hideLine();
        // A stored versionNew of "true" shows the about item's extra region and saves a red point
        // for SECOND_ITEM_1000 stamped with the current date; any other value hides the region and
        // marks that point checked.
        if (PreferenceUtil.getValue(rootView.getContext(), "versionNew", "").equals("true")) {
            aboutUsItem.showExtraRegion();
            RedPointManager.saveRedPoint(RedPointManager.SECOND_ITEM_1000, DateUtils.formatDate(new Date(), ""));
        } else {
            aboutUsItem.hideExtraRegion();
            RedPointManager.markPointChecked(RedPointManager.SECOND_ITEM_1000);
        }
    }

    /**
     * Re-renders both status labels from the shared user; with no user, the labels keep their last
     * text.
     */
    public void refreshIdentifyStatus() {
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        if (null != userInfo) {
            setStatusText(userInfo.getRoleStatus(),"未认证","认证失败","认证中","已认证",identificationStatusView);
            setStatusText(userInfo.getAddressStatus(),"未审核","审核失败","审核中","审核通过",addressStatusView);
        }
    }

    /**
     * Public so MeFragment can call it after the permission result; it also logs the feedback
     * click event.
     */
    public void openFeedback() {
        FeedbackManager.getInstance().showFeedback();
        MobclickAgent.onEvent(activity, "fragment_me_click_feedback");
    }

    public void openAddressList() {
        activity.startActivity(new Intent(activity, AddressListActivity.class));
        MobclickAgent.onEvent(activity, "fragment_me_click_address");
    }

    /**
     * The status query is sent first, and its response calls refreshIdentifyStatus when it
     * arrives, while the user fields render now from what is stored.
     */
    public void onResume() {

        Log.d("FragmentMeUIHelper", "onResume");

        queryIdentificationInfo();//刷新平台认证信息
        updateUserInfo();
    }

}
