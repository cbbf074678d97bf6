/*
 * Robolectric tests of an ad-tracking SDK. They cover reports that GameEventReporter sends to a
 * local TrackingServer, the advertising-id and device-id lookups with their stored values, the
 * hashing, signing, AES and package helpers, and ApiClient's retries. Several tests point the
 * static SdkConfig.baseUrl at their own server, and resetBaseUrl puts it back after each test
 * because that setting is shared static state.
 */
package com.qk.ad.sdk.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Base64;

import com.game.ad.sdk.net.ApiClient;
import com.game.ad.sdk.net.TrackingServer;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetBaseUrl() {
        SdkConfig.baseUrl = "https://api.tracking.example/";
    }

    /**
     * Reads a private DeviceInfo field that has no getter. Pass null as owner to read a static
     * field.
     */
    private static Object field(String name, Object owner) throws Exception {
        Field f = DeviceInfo.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void reportsReachTheServerWithCommonFieldsAndSign() throws Exception {
        TrackingServer server = new TrackingServer();
        SdkConfig.baseUrl = server.getBaseUrl();
        SdkConfig.productCode = "P1";
        try {
            // This login comes before reportInit. The first report to arrive must be "init", and
            // the queue must be empty once the five later reports are taken, so this login never
            // reaches the server.
            GameEventReporter.reportLogin("u0", "before-init");
            GameEventReporter.reportInit(app, "101");
            TrackingServer.Report init = server.reports.poll(20, TimeUnit.SECONDS);
            assertEquals("init", init.path());
            assertEquals(app.getPackageName(), init.fields().get("packageName"));

            GameEventReporter.reportLogin("u1", "ann");
            GameEventReporter.reportRegister("u1", "ann");
            GameEventReporter.reportRoleUpdate(true, "r1", "hero", "5", "s1", "one", "0", "1", "", "u1", "ann");
            GameEventReporter.reportPayment("9.99", "cp1", "g1", "gems", "u1", "ann", "USD", "r1", "hero", "5", "s1", "one");
            // Collecting the reports by path makes the checks independent of the order they arrive
            // in.
            Map<String, Map<String, String>> byPath = new HashMap<>();
            byPath.put("init", init.fields());
            for (int i = 0; i < 4; i++) {
                TrackingServer.Report r = server.reports.poll(20, TimeUnit.SECONDS);
                byPath.put(r.path(), r.fields());
            }
            assertEquals("ann", byPath.get("login").get("username"));
            assertEquals("u1", byPath.get("register").get("uid"));
            assertEquals("1", byPath.get("updateRoleInfo").get("isCreate"));
            assertEquals("9.99", byPath.get("paySuccess").get("orderAmount"));
            String deviceId = DeviceInfo.getInstance(app).getDeviceId();
            for (Map<String, String> fields : byPath.values()) {
                assertEquals(deviceId, fields.get("deviceId"));
                assertEquals("P1", fields.get("productCode"));
                assertEquals("101", fields.get("gameVersionCode"));
                assertTrue(fields.containsKey("androidId"));
                assertTrue(Long.parseLong(fields.get("time")) > 0);
                // The sign covers every other field. Removing it and running signParams over what
                // is left must give back the same value.
                String sign = fields.remove("sign");
                assertEquals(SdkUtils.signParams(new HashMap<String, Object>(fields)), sign);
            }
            assertTrue(server.reports.isEmpty());
        } finally {
            server.stop();
        }
    }

    private String fetchAdId() throws Exception {
        BlockingQueue<String> ids = new LinkedBlockingQueue<>();
        // The id arrives through a callback. The queue lets the test wait up to 20 seconds for it,
        // and poll returns null on timeout.
        SdkUtils.fetchAsync(app, ids::add);
        return ids.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void advertisingIdFallsBackToTheStoredOne() throws Exception {
        // With no advertising id and nothing stored, the result is empty. Once an id is stored in
        // prefs "qk_ad_sdk_adid" under "advertiserId", that id is returned and stays stored.
        assertEquals("", fetchAdId());
        PrefsUtil.put(app, "qk_ad_sdk_adid", "advertiserId", "stored-id");
        assertEquals("stored-id", fetchAdId());
        assertEquals("stored-id", PrefsUtil.get(app, "qk_ad_sdk_adid", "advertiserId", ""));
    }

    @Test
    public void deviceIdIsKeptForTheNextRun() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3221225472 bytes / 1048576 = 3072, so available memory is reported in whole mebibytes,
        // as "3072".
        memory.availMem = 3221225472L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Field instance = DeviceInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static singleton makes getInstance build a new DeviceInfo, as a fresh
        // process would.
        instance.set(null, null);
        DeviceInfo info = DeviceInfo.getInstance(app);
        String id = info.getDeviceId();
        // A new device id is 32 uppercase hex digits, and it is saved in prefs "qk_ad_sdk" under
        // "qk_ad_sdk_device_id".
        assertTrue(id.matches("[0-9A-F]{32}"));
        assertEquals(id, app.getSharedPreferences("qk_ad_sdk", 0).getString("qk_ad_sdk_device_id", ""));

        // A second fresh instance reads the saved id back rather than making a new one.
        instance.set(null, null);
        DeviceInfo next = DeviceInfo.getInstance(app);
        assertEquals(id, next.getDeviceId());
        assertFalse(next.getDeviceModel().isEmpty());
        assertEquals("Android", next.getOsName());
        assertEquals("35", next.getOsVersion());
        assertTrue(next.getScreenWidth() > 0 && next.getScreenHeight() > 0);
        assertNotEquals("0", field("totalMemory", next));
        assertEquals("3072", field("availableMemory", next));
    }

    @Test
    public void utilsGiveTheRightValues() throws Exception {
        // md5 returns lowercase hex. The expected value is the well-known MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SdkUtils.md5("abc"));
        HashMap<String, Object> params = new HashMap<>();
        params.put("b", 2);
        params.put("a", "x");
        // The params were put in as b then a, yet signing uses key order a, b. Each pair is
        // written as key=value, pairs are joined with "&", and the fixed tail is hashed together
        // with them by md5.
        assertEquals(SdkUtils.md5("a=x&b=2&SIGN_KEY_PLACEHOLDER"), SdkUtils.signParams(params));

        String key = "0123456789abcdef";
        // encryptAes is checked by decrypting its Base64 output with AES/ECB/PKCS5Padding under
        // the same 16-byte key.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(SdkUtils.encryptAes("hello", key), Base64.DEFAULT));
        assertEquals("hello", new String(plain));

        // Version and meta-data are set on the installed package info, so the helpers must read
        // them through the package manager.
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        pi.versionCode = 7;
        pi.versionName = "1.2";
        pi.applicationInfo.metaData = new Bundle();
        pi.applicationInfo.metaData.putString("channel", "gp");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals("gp", SdkUtils.getMetaData(activity, "channel"));
        assertEquals("7", SdkUtils.getVersionCode(app));
        assertEquals("1.2", SdkUtils.getVersionName(app));

        PrefsUtil.put(app, "p", "k", "first");
        PrefsUtil.put(app, "p", "k", "second");
        // PrefsUtil.put keeps an existing value: the second put leaves "first" in place.
        assertEquals("first", PrefsUtil.get(app, "p", "k", ""));
    }

    @Test
    public void postTriesThreeTimesThenFails() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Port 0 lets the system pick a free port, and the actual port is then read back for
        // baseUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            tries.incrementAndGet();
            // Every request gets a 500 with no body. ApiClient tries three times and then returns
            // a JSON object whose "result" is false, without throwing.
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
            exchange.close();
        });
        server.start();
        SdkConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        JSONObject ret = ApiClient.getInstance().post("login", new HashMap<>());
        server.stop(0);
        assertEquals(3, tries.get());
        assertFalse(ret.getBoolean("result"));
    }
}
