/*
 * Signs in with a device-local TV account. The first authorization makes a random open id and
 * stores it in the private "tv_account" preferences, and every later one reuses it. Each tap
 * returns RESULT_OK with that id, a nickname made of the screen title plus the id's first four
 * characters, an empty avatar and a fresh random access token.
 */
package com.quavario.partner.activity.login.threelogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.quavario.partner.R;
import com.quavario.partner.base2.BaseTitleActivity;

import java.util.UUID;

/**
 * TV account sign-in. A plain stand-in for the account service: the device's account is an id
 * made at its first sign-in and kept in preferences; each sign-in gives it a new token. RESULT_OK
 * carries openId, nickName, avatar and accessToken.
 */
public class CoocaaLoginActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_account_login);
        setTitle(R.string.bind_coocaa_title);
        findViewById(R.id.btn_authorize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize();
            }
        });
    }

    private void authorize() {
        SharedPreferences prefs = getSharedPreferences("tv_account", MODE_PRIVATE);
        String openId = prefs.getString("openId", null);
        if (openId == null) {
            // A UUID without dashes is 32 hex characters, so substring(0, 4) below is always in
            // range. commit writes synchronously, so the id is stored before the result is sent.
            openId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("openId", openId).commit();
        }
        Intent data = new Intent();
        data.putExtra("openId", openId);
        data.putExtra("nickName", getString(R.string.bind_coocaa_title) + openId.substring(0, 4));
        data.putExtra("avatar", "");
        data.putExtra("accessToken", UUID.randomUUID().toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
