/*
 * Looks up, through the package manager, the packages under a uid and the SHA-1 hashes of each
 * package's signing certificates as lowercase hex. A failed lookup is printed and gives an empty
 * list rather than throwing.
 */
package com.app.verify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PackageUtils {
    public static List<String> getPackageNamesForUid(Context context, int uid) {
        // Every package that shares the uid is returned, since one uid can hold several packages;
        // a uid with no package gives an empty list.
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        // Arrays.asList gives a fixed-size list, so callers must not add to it; the empty fallback
        // is a growable ArrayList.
        return packages == null ? new ArrayList<String>() : Arrays.asList(packages);
    }

    public static List<String> getSignatureHashes(Context context, String packageName) {
        final List<String> res = new ArrayList<>();

        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                // A fresh digest is taken for each signature, so no bytes from one hash carry into
                // the next.
                MessageDigest sha1Digest = MessageDigest.getInstance("SHA1");

                sha1Digest.update(signature.toByteArray());

                // Each entry is 40 hex characters (20 SHA-1 bytes), one per signature, in the
                // order the package manager returns them.
                res.add(HexEncoder.toHex(sha1Digest.digest()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The exception comes before the loop, so an unknown package yields an empty list.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return res;
    }


}
