/*
 * Robolectric test of UidWhitelist. Two packages are installed under uids 1001 and 1002, each with
 * its own signing certificate. The whitelist is built only from the SHA-1 hex digest of the store
 * certificate, so it must accept 1001 and reject both 1002 and a uid that has no package.
 */
package com.app.verify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UidWhitelistTest {
    private static final Signature STORE_CERT = new Signature("0a0b0c0d");
    private static final Signature OTHER_CERT = new Signature("01020304");

    private Context context;

    @Before
    public void installPackages() {
        context = RuntimeEnvironment.getApplication();
        install("com.store", 1001, STORE_CERT);
        install("com.other", 1002, OTHER_CERT);
    }

    /**
     * Gives the package one signature and maps the uid to it, so the package manager can resolve
     * the uid to that package and its certificate.
     */
    private void install(String packageName, int uid, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setPackagesForUid(uid, packageName);
    }

    /**
     * SHA-1 of the certificate's raw bytes, written as hex. This is the form handed to the
     * whitelist.
     */
    private static String sha1Hex(Signature signature) throws Exception {
        return HexEncoder.toHex(MessageDigest.getInstance("SHA1").digest(signature.toByteArray()));
    }

    @Test
    public void acceptsOnlyUidsSignedWithAnAllowedCertificate() throws Exception {
        UidWhitelist whitelist = new UidWhitelist(context, List.of(sha1Hex(STORE_CERT)));

        assertTrue(whitelist.isAllowedUid(1001));
        assertFalse(whitelist.isAllowedUid(1002));
        assertFalse(whitelist.isAllowedUid(4242));
        // Asks about 1001 again after rejected uids, to show the answer for it does not change.
        assertTrue(whitelist.isAllowedUid(1001));
    }
}
