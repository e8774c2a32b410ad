package com.quavario.partner.http.bean.user;

import android.content.Context;

import com.quavario.partner.utils.ui.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoCenterTest {

    @Test
    public void aPersistedSessionIsSavedToItsFileAndLogoutClearsIt() {
        Context context = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setAccessToken("token-1");
        user.setUserId("10001");
        UserInfoCenter center = UserInfoCenter.getInstance();
        center.setUserInfo(user);
        center.hx_account = "hx-1";
        center.persistent();

        Object saved = UiUtils.readObject(context, "UserInfoCenter.dat");
        assertTrue(saved instanceof UserInfoCenter);
        assertEquals("hx-1", ((UserInfoCenter) saved).hx_account);
        assertTrue(UiUtils.isLoggedIn(((UserInfoCenter) saved).getUserInfo()));

        center.logout();
        assertNull(center.getUserInfo());
        assertNull(UiUtils.readObject(context, "UserInfoCenter.dat"));
    }
}
