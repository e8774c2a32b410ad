package com.quavario.partner.activity.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quavario.partner.activity.user.BindAccountActivity;
import com.quavario.partner.activity.user.UserInfoActivity;
import com.quavario.partner.activity.regist.RegisterActivity;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpH6ShotTest {
    static void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/h6_" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void shots() throws Exception {
        TestServer.start();
        UserInfoCenter.getInstance().logout();
        shot(AccountTest.open(LoginActivity.class, null), "login");
        shot(AccountTest.open(RegisterActivity.class, null), "register");
        TestServer.login("13800138000", "abc123");
        BindAccountActivity bind = AccountTest.open(BindAccountActivity.class, null);
        TestServer.waitFor(() -> bind.findViewById(com.quavario.partner.R.id.bind_wechat).getTag() != null);
        shot(bind, "bind");
        shot(AccountTest.open(UserInfoActivity.class, null), "userinfo");
    }
}
