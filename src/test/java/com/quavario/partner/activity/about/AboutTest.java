/*
 * Tests About's entries in Robolectric against TestServer. The disclaimer and agreement entries
 * start SimpleWebViewActivity with a url that depends on the locale, and the contact page's QQ
 * span copies the group number. The update check either offers a download, followed through to an
 * install intent, or reports that the app is current. setUp starts the server and builds a fresh
 * AboutActivity for every test. openWebPage is the shared check that an entry starts the web
 * screen and that this screen loads the url and shows the title.
 */
package com.quavario.partner.activity.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.activity.web.SimpleWebViewActivity;
import com.quavario.partner.testutil.TestServer;
import com.quavario.partner.utils.common.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The About jobs: the web pages, the QQ group, and the update check against the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Rebuilt in setUp, so each test begins with an empty queue of started intents on this
     * activity.
     */
    private AboutActivity about;

    @Before
    public void setUp() {
        TestServer.start();
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title_tv_title)).getText().toString();
    }

    /** Clicks the entry and opens the web page it starts; checks its url and title. */
    private void openWebPage(int entry, String url, String title) {
        about.findViewById(entry).performClick();
        // Takes the intent from About's own queue, which the click has just filled.
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        // Checks two things: the url the intent carries, and the url the WebView actually loaded.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(title, title(page));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void disclaimerAndAgreementOpenTheirWebPages() {
        openWebPage(R.id.disclaimer, "https://app.vendor.example/smarthomeadmin/activityschedule/disclaimer.php?language=zn", "免责声明");
        openWebPage(R.id.service_agreement_iv, "http://app.vendor.example/smarthomeadmin/activityschedule/useragreement.php?language=zn", "服务协议");
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void anEnglishDeviceWithARegionGetsTheEnglishPages() {
        openWebPage(R.id.disclaimer, "https://app.vendor.example/smarthomeadmin/activityschedule/disclaimer.php?language=en", "免责声明");
        openWebPage(R.id.service_agreement_iv, "http://app.vendor.example/smarthomeadmin/activityschedule/useragreement.php?language=en", "服务协议");
        about.findViewById(R.id.contact_us).performClick();
        AboutUsActivity us = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        us.findViewById(R.id.redkey_sp).performClick();
        assertEquals("http://app.vendor.example/smarthomeadmin/activityschedule/useragreement.php?language=en",
                shadowOf(us).getNextStartedActivity().getStringExtra("url"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_user_agreement).performClick();
        assertEquals("http://app.vendor.example/smarthomeadmin/activityschedule/useragreement.php?language=en",
                shadowOf(login).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void contactUsQqSpanCopiesTheGroupNumber() {
        about.findViewById(R.id.contact_us).performClick();
        AboutUsActivity us = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        TextView qq = (TextView) us.findViewById(R.id.QQ);
        // The QQ text carries at least one ClickableSpan. The first one is clicked directly, as a
        // tap on it would do.
        ClickableSpan[] spans = ((Spanned) qq.getText()).getSpans(0, qq.getText().length(), ClickableSpan.class);
        spans[0].onClick(qq);
        ClipboardManager clipboard = (ClipboardManager) us.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets exactly the qq_group string resource, and a toast confirms the copy.
        assertEquals(us.getString(R.string.qq_group), clipboard.getText().toString());
        assertEquals("QQ群号已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOffersANewerVersionAndSaysWhenThereIsNone() {
        about.findViewById(R.id.softupdate).performClick();
        // The check answers asynchronously, so the test waits for the offer dialog to appear.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1. 新增订单管理\n2. 修复已知问题",
                ((TextView) offer.getWindow().findViewById(R.id.update_content)).getText().toString());
        // Besides showing the notes, the offer stores versionNew as the string "true" in
        // preferences.
        assertEquals("true", PreferenceUtil.getValue(about, "versionNew", ""));

        // Yes fetches the package with its progress, checks that it is signed like the installed
        // app (the device's package parser is the test's part here) and starts the install.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo archive = new PackageInfo();
        archive.packageName = about.getPackageName();
        archive.signatures = new Signature[]{new Signature("0a0b")};
        // The installed app and the downloaded archive get the same signature array, so the check
        // that compares them passes.
        shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).signatures = archive.signatures;
        shadowOf(about.getPackageManager()).setPackageArchiveInfo(
                new File(Environment.getExternalStorageDirectory(), "FingerControl_1.1.0.apk").getPath(), archive);
        offer.getWindow().findViewById(R.id.button_yes).performClick();
        // After yes, the latest dialog is the one holding the progress bar.
        ProgressBar progress = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.update_progress);
        TestServer.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // By the time the done toast shows, the bar has passed 90.
        assertTrue(progress.getProgress() > 90);
        Intent install = shadowOf(about).getNextStartedActivity();
        // The install intent carries the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Lowering the served app_version vc to 1 makes the same click end in the up-to-date toast
        // instead of an offer.
        TestServer.state().getAsJsonObject("app_version").addProperty("vc", 1);
        about.findViewById(R.id.softupdate).performClick();
        TestServer.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
