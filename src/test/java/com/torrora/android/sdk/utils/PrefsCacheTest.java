/*
 * PrefsCache saves a named section into SharedPreferences of that name. It also reads a copy of
 * the section from an external file, whose "update_time" decides whether that copy or the saved
 * one is used. An external copy older than the saved one loses, and a newer one wins.
 */
package com.torrora.android.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Replaces the external file with one whose "login" section was saved at the given time. */
    private void writeExternal(long updateTime, String account) throws Exception {
        // Files.write creates no directories, so this relies on the directory already existing, as
        // it does after cache.save() in the test.
        File dir = new File(Environment.getExternalStorageDirectory(), "quickgame/linfo/" + app.getPackageName());
        JSONObject section = new JSONObject().put("update_time", updateTime).put("account", account);
        Files.write(new File(dir, "info.qg").toPath(), new JSONObject().put("login", section).toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void savedValuesReadBackAndTheNewerCopyWins() throws Exception {
        // Marks external storage as mounted, which the external file needs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PrefsCache cache = new PrefsCache(app, "login");
        // Puts happen between beginEdit and save.
        cache.beginEdit();
        cache.putString("account", "alice");
        cache.putLong("count", 3);
        cache.save();

        assertEquals("alice", new PrefsCache(app, "login").getString("account", null));
        // The saved long is readable straight from the SharedPreferences named after the section.
        assertEquals(3, app.getSharedPreferences("login", Context.MODE_PRIVATE).getLong("count", 0));

        writeExternal(1, "older");
        // An update_time of 1 is older than the copy saved above, which keeps "alice".
        assertEquals("alice", new PrefsCache(app, "login").getString("account", null));
        // Longer than one 1024-byte read, three bytes a character: some fall across two reads.
        String newer = "\uc0c8".repeat(1050);
        // A minute ahead of now, so this copy is newer than anything saved during the test.
        writeExternal(System.currentTimeMillis() + 60000, newer);
        assertEquals(newer, new PrefsCache(app, "login").getString("account", null));
    }
}
