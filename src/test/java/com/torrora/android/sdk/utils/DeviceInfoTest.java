/*
 * Checks that DeviceInfo.create carries the product and channel codes given to initSdk. Its token
 * is a hash of the creation time when logged out and the session's auth token once logged in.
 */
package com.torrora.android.sdk.utils;

import static org.junit.Assert.assertEquals;

import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkServiceTestBase;
import com.torrora.android.sdk.service.account.AccountBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest extends SdkServiceTestBase {

    @Test
    public void tokenIsTheSessionsOrDerivedFromTheTime() throws Exception {
        DeviceInfo loggedOut = DeviceInfo.create(app);
        assertEquals("product-1", loggedOut.getProductCode());
        assertEquals("channel-1", loggedOut.getChannelCode());
        // Concatenating with "" turns the long time into its decimal string before hashing.
        assertEquals(CommonUtils.hash("" + loggedOut.getTime()), loggedOut.getToken());

        AccountBinder account = bind(QuickGameSdkService.ACTION_ACCOUNT);
        call("com.torrora.android.sdk.LOGIN_RAND", account::loginRandom);
        assertEquals(AccountService.getInstance().getSession().getAuthToken(), DeviceInfo.create(app).getToken());
    }
}
