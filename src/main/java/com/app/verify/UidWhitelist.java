/*
 * Decides whether a uid is allowed by comparing every signature hash of every package under that
 * uid against a fixed list of allowed hashes. The first hit returns true and is remembered for
 * that uid.
 */
package com.app.verify;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UidWhitelist implements UidFilter {
    private final Context context;
    private final List<String> allowedSignatures;

    /**
     * Only the last matching uid is remembered; a match on another uid replaces it, and uids that
     * fail are looked up again on every call.
     */
    private boolean matched = false;
    private int matchedUid = -1;

    public UidWhitelist(Context context, List<String> allowedSignatures) {
        this.context = context;
        // Copied, so later changes to the caller's list do not change what is allowed.
        this.allowedSignatures = new ArrayList<>(allowedSignatures);
    }

    @Override
    public boolean isAllowedUid(int uid) {
        if (isCached(uid)) return true;

        for (String packageName : PackageUtils.getPackageNamesForUid(context, uid)) {
            for (String signature : PackageUtils.getSignatureHashes(context, packageName)) {
                for (String allowedSignature : allowedSignatures) {
                    // The comparison is exact and case-sensitive, so allowed hashes must be in the
                    // lowercase hex that PackageUtils produces.
                    if (allowedSignature.equals(signature)) {
                        cacheUid(uid);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean isCached(int uid) {
        return matched && matchedUid == uid;
    }

    private void cacheUid(int uid) {
        matched = true;
        matchedUid = uid;
    }
}
