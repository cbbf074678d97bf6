/*
 * Calls each GameApi endpoint against the SdkServer after a random login and checks one field of
 * each reply. request puts the logged-in uid and any extra key/value pairs into a map and passes
 * it to QGHttpHelper.buildRequest. data asserts that the reply's "result" is true, printing the
 * whole reply when it is not, and returns its "data" object. Finally downloadFile saves the
 * agreement endpoint's response into the cache directory.
 */
package com.torrora.android.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkServiceTestBase;
import com.torrora.android.sdk.service.account.AccountBinder;
import com.torrora.android.sdk.stub.SdkServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameApiTest extends SdkServiceTestBase {

    private Map<String, String> request(String... keyValues) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid());
        // The strings are read in pairs, so request("serverName", "s1") adds serverName=s1; an odd
        // count would throw on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return QGHttpHelper.buildRequest(app, params);
    }

    private static JSONObject data(JSONObject reply) throws Exception {
        assertTrue(reply.toString(), reply.getBoolean("result"));
        return reply.getJSONObject("data");
    }

    @Test
    public void otherCallsReturnTheServersReply() throws Exception {
        AccountBinder account = bind(QuickGameSdkService.ACTION_ACCOUNT);
        call("com.torrora.android.sdk.LOGIN_RAND", account::loginRandom);
        // The layout type is set on the server directly, so checkLayoutType is expected to return
        // the same 2.
        server.layoutType = 2;

        assertEquals("product-1", data(GameApi.systemInit(request())).getString("productCode"));
        assertEquals(SdkServer.NOTICE, data(GameApi.getNotice(request())).getString("notice"));
        assertEquals(SdkServer.AGREEMENT, data(GameApi.getAgreement(request())).getString("agreement"));
        assertEquals("Hero", data(GameApi.setGameRoleInfo(request("serverName", "s1", "roleName", "Hero", "roleLevel", "3")))
                .getString("roleName"));
        GameApi.reportOnline(request());
        // reportOnline is called twice in this test, so the server's count in the second reply
        // reads 2.
        assertEquals(2, data(GameApi.reportOnline(request())).getInt("reports"));
        assertEquals(2, data(GameApi.checkLayoutType(request())).getInt("layoutType"));
        // fetchServerList takes no request parameters.
        assertEquals("https://api.sdk-host.example", data(GameApi.fetchServerList()).getString("host"));

        File file = new File(app.getCacheDir(), "agreement.json");
        // downloadFile returns true after writing the response to the given path, which the next
        // line reads back.
        assertTrue(GameApi.downloadFile(file.getPath(), server.url() + "/v1/system/getAgreement"));
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(SdkServer.AGREEMENT));
    }
}
