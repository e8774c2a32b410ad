/*
 * Shows the About screen: a version label, click rows for update check, contact, disclaimer,
 * service agreement and product info, and an optional update check at launch. onCreate sets the
 * activity field, inflates the layout and styles the title, then calls initViews. initViews may
 * call handleUpdate, which asks the application object to check for updates only when a network is
 * available. onClick routes each row by view id: the web pages get a title resource and a
 * language-tagged url, and most rows also log an analytics event. finish() closes the
 * application's update handling before the activity ends.
 */
package com.quavario.partner.activity.about;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.HelloActivity;
import com.quavario.partner.R;
import com.quavario.partner.activity.web.SimpleWebViewActivity;
import com.quavario.partner.app.MyApplication;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.prefs.SpStatusStore;
import com.quavario.partner.prefs.PartnerPrefs;
import com.quavario.partner.utils.common.AppInfo;
import com.quavario.partner.utils.common.BuildInfo;
import com.quavario.partner.utils.common.NetworkUtils;
import com.quavario.partner.utils.common.PreferenceUtil;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.ItemEnterView;

import java.util.Locale;

public class AboutActivity extends BaseTitleActivity implements View.OnClickListener{

    /**
     * Set to this activity in onCreate; used as the context for toasts, activity launches and
     * analytics events.
     */
    public Context activity = null;
    private ItemEnterView softUpdateItem;

    private void initViews() {
        softUpdateItem = (ItemEnterView) findViewById(R.id.softupdate);
        findViewById(R.id.product_info).setOnClickListener(this);
        findViewById(R.id.contact_us).setOnClickListener(this);
        findViewById(R.id.disclaimer).setOnClickListener(this);
        findViewById(R.id.service_agreement_iv).setOnClickListener(this);
        TextView version = (TextView) findViewById(R.id.cur_version);

        // A missing build code falls back to 0.
        int buildCode = BuildInfo.getInt(BuildInfo.KEY_BUILD_CODE, 0);

        boolean isDebug = BuildInfo.getBoolean(BuildInfo.KEY_DEBUG,false);

        // Example: versionName "2.3", build code 15 and the debug flag set give " V2.3.15.debug";
        // the leading space separates it from the label string.
        String versionStr = " V" +  AppInfo.getInstance().versionName + "." + buildCode + (isDebug?".debug":"");
        version.setText(getString(R.string.current_version) + versionStr);

        softUpdateItem.setOnClickListener(this);
        // A launch can request the check in two ways: a boolean extra check_update, or a string
        // extra push_update equal to "true" in any letter case.
        boolean isAutoCheck = this.getIntent().getBooleanExtra("check_update",
                false);
        String pushUpdate = this.getIntent().getStringExtra("push_update");

        boolean checkStarted;
        // Calling equalsIgnoreCase on the literal means a missing push_update (null) simply does
        // not match.
        if (isAutoCheck || "true".equalsIgnoreCase(pushUpdate)) {
            handleUpdate(); // 执行升级检测
            checkStarted = true;
        }
        else {
            checkStarted = false;
        }
        // The flag is stored as a string preference; a missing key reads as "" and counts as no
        // new version.
        boolean hasNewVersion = PreferenceUtil.getValue(this,"versionNew","").equals("true");

        // The extra region shows either when a newer version was recorded earlier or when a check
        // has just been started here.
        if(hasNewVersion || checkStarted) { // 有新版本
            softUpdateItem.showExtraRegion();
        }
        else { // 没检测到有新版本
            softUpdateItem.hideExtraRegion();
        }
    }

    /**
     * 处理更新
     */
    private void handleUpdate() {
        Log.d(tag, "handleUpdate");
        // Without a network only a toast appears and no check is started.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(activity, R.string.network_check);
        }
        else {
            MyApplication.getInstance().checkUpdate(this,  false);// 执行检测更新代码
        }
    }

    @Override
    public void finish() {
        // Runs before super.finish so the update handling started by checkUpdate from this screen
        // is closed on every finish.
        MyApplication.getInstance().closeUpdate();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.softupdate) {
            handleUpdate();

            MobclickAgent.onEvent(activity, "about_us_click_chaeck_upgrade");
        }
        else if (id == R.id.contact_us) {
            UiUtils.openActivity(activity, AboutUsActivity.class, null, false);

            MobclickAgent.onEvent(activity, "about_us_click_contact");
        }
        else if (id == R.id.disclaimer) {
            Bundle bundle = new Bundle();
            // The web view reads its title from "titleResId" and its page from "url".
            bundle.putInt("titleResId", R.string.disclaimer);
            String language;
            // Any English locale, en_US for example, picks "en"; other languages get "zn".
            if(Locale.ENGLISH.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())){
                language = "en";
            }else{
                language = "zn";
            }
            bundle.putString("url", "https://app.vendor.example/smarthomeadmin/activityschedule/disclaimer.php?language=" + language);
            UiUtils.openActivity(activity, SimpleWebViewActivity.class, bundle, false);

            MobclickAgent.onEvent(activity, "about_us_click_disclaimer");
        }
        else if (id == R.id.service_agreement_iv) {
            Bundle bundle = new Bundle();
            bundle.putInt("titleResId", R.string.services_agreement);
            String language ;
            if(Locale.ENGLISH.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())){
                language = "en";
            }else{
                language = "zn";
            }
            bundle.putString("url", "http://app.vendor.example/smarthomeadmin/activityschedule/useragreement.php?language=" + language);
            UiUtils.openActivity(activity, SimpleWebViewActivity.class, bundle, false);

            MobclickAgent.onEvent(activity, "about_us_click_service_agreement");
        }
        else if (id == R.id.product_info) {
            // Product info selects tab 1, resets the stored last version code to 0 and saves the
            // current versionCode as the auto-login code, then opens HelloActivity.
            SpStatusStore st = new SpStatusStore(activity);
            st.putInt("TabSelected", 1);

            PartnerPrefs.getInstance().putInt("ConfigKey.LastVersionCode", 0);
            PartnerPrefs.getInstance().putInt("ConfigKey.AutoLoginCode", AppInfo.getInstance().versionCode);

            UiUtils.openActivity(activity, HelloActivity.class, null, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity must be set before initViews, because handleUpdate may run there and uses
        // it for the toast.
        activity = this;
        setContentView(R.layout.activity_about);

        applyStatusBarPadding();
        applyTitleStyle();
        setTitle(R.string.about_item);
        initViews();
    }
}
