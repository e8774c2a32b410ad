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
        user.setMobile("13800138000");
        user.setFlagshipStoreId("S1001");
        UserInfoCenter center = UserInfoCenter.getInstance();
        center.setUserInfo(user);
        center.hx_account = "hx-1";
        center.persistent();

        Object saved = UiUtils.readObject(context, "UserInfoCenter.dat");
        assertTrue(saved instanceof UserInfoCenter);
        UserInfo restored = ((UserInfoCenter) saved).getUserInfo();
        assertEquals("token-1", restored.getAccessToken());
        assertEquals("13800138000", restored.getMobile());
        assertEquals("S1001", restored.getFlagshipStoreId());
        assertEquals("hx-1", ((UserInfoCenter) saved).hx_account);
        assertTrue(UiUtils.isLoggedIn(restored));

        center.logout();
        assertNull(center.getUserInfo());
        assertNull(UiUtils.readObject(context, "UserInfoCenter.dat"));
    }

    @Test
    public void aThirdPartySignInStandsForTheUserUntilThePassportLoginAnswers() {
        UserInfoCenter.setUserInfo("wx-wang", "王", "http://img/a.png", 3, "wx-token");
        UserInfo user = UserInfoCenter.getInstance().getUserInfo();
        assertEquals("wx-wang", user.getUserId());
        assertEquals("wx-token", user.getAccessToken());
        assertEquals(3, user.getThird_account());
        UserInfoCenter.getInstance().logout();
    }
}
