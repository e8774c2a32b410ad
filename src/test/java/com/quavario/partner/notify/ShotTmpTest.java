package com.quavario.partner.notify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quavario.partner.HomeActivity;
import com.quavario.partner.R;
import com.quavario.partner.activity.about.AboutActivity;
import com.quavario.partner.activity.about.AboutUsActivity;
import com.quavario.partner.activity.identification.IdentificationActivity;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTmpTest {
    static void shot(View v, String name) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/h5/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void shots() throws Exception {
        TestServer.start();
        TestServer.state().getAsJsonObject("app_version").addProperty("vc", 1);
        TestServer.login("13800138000", "abc123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rl_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500); shadowOf(Looper.getMainLooper()).idle();
        shot(home.getWindow().getDecorView(), "me");
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shot(about.getWindow().getDecorView(), "about");
        Activity us = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        shot(us.getWindow().getDecorView(), "aboutus");
        Activity id = Robolectric.buildActivity(IdentificationActivity.class, new Intent().putExtra("role_status", 3)).setup().get();
        Thread.sleep(1500); shadowOf(Looper.getMainLooper()).idle();
        shot(id.getWindow().getDecorView(), "ident");
    }
}
