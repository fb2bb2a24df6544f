/*
 * Computes a Base64-encoded SHA-1 digest of each signing certificate of the org.pelrirel.period28
 * package and logs it at info level; a missing package or digest algorithm is logged as an error
 * rather than thrown.
 */
package org.pelrirel.period28;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KeyUtils {
    private static final String TAG = KeyUtils.class.getSimpleName();

    /**
     * Private so the class serves only its static method.
     */
    private KeyUtils() { }

    /**
     * Print the key hash value with Log.i.
     *
     * @param context : The context.
     */
    public static void logKeyHash(final Context context) {
        try {
            PackageInfo info = context.getPackageManager().
                    getPackageInfo("org.pelrirel.period28",
                            PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest for each signature keeps each hash independent of the previous
                // one.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT wraps lines and appends a newline, so each logged hash ends with
                // a line break.
                String signatureHash = Base64.encodeToString(md.digest(),
                        Base64.DEFAULT);
                Log.i(TAG, "Key hash: " + signatureHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Application package not found", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Missing digest algorithm: SHA");
        }
    }
}
