/*
 * Shows the About Us screen. onCreate inflates the layout, styles the title, then setupLinks wires
 * three text views. The agreement view opens a web view. The about text is rendered from an HTML
 * string resource. The QQ view's own text is re-parsed with ClickableTagHandler, so the marked
 * part copies the group number to the clipboard.
 */
package com.quavario.partner.activity.about;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.activity.web.SimpleWebViewActivity;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.utils.ui.UiUtils;

import java.util.Locale;

public class AboutUsActivity extends BaseTitleActivity {

    void setupLinks() {
        TextView redkeyView = (TextView) findViewById(R.id.redkey_sp);
        // LinkMovementMethod is what delivers touches on the text to ClickableSpans.
        redkeyView.setMovementMethod(LinkMovementMethod.getInstance());
        redkeyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SimpleWebViewActivity.class);
                // This web view gets its title as a ready string under "title", not as a resource
                // id.
                intent.putExtra("title", AboutUsActivity.this.getString(R.string.zjyk_usp_tile));
                // English locales pick "en"; every other language picks "zh".
                String language = AboutUsActivity.this.getResources().getConfiguration().locale.getLanguage().equals(Locale.ENGLISH.getLanguage())?"en":"zh";
                String url = "http://app.vendor.example/smarthomeadmin/activityschedule/useragreement.php?language=";
                intent.putExtra("url", url + language);
                AboutUsActivity.this.startActivity(intent);
            }
        });
        TextView aboutUsText = (TextView) findViewById(R.id.about_us);
        aboutUsText.setText(Html.fromHtml(getString(R.string.str_app_about1)));

        TextView qqView = (TextView) findViewById(R.id.QQ);
        qqView.setMovementMethod(LinkMovementMethod.getInstance());
        // The layout's text is parsed as HTML with no image getter; only the custom clickable tag
        // gets behaviour, through the handler.
        qqView.setText(Html.fromHtml(qqView.getText().toString(),
                null, new ClickableTagHandler(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                        cmb.setText(getString(R.string.qq_group));
                        UiUtils.showToast(AboutUsActivity.this, R.string.copy_qq_group);
                    }
                })));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        applyStatusBarPadding();
        applyTitleStyle();
        setTitle(R.string.about_us);
        setupLinks();
    }
}
