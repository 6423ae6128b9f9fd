/*
 * Wraps the private preferences file payment_sdk_v2. Each getInstance makes a new wrapper, but
 * Android hands back the same SharedPreferences object for the same file name, so writes through
 * one wrapper are seen by all of them.
 */
package com.telrelix.PaymentSdkV2.util;

import android.content.Context;
import android.content.SharedPreferences;

// The SDK's one preferences file: every share_pref_key_* value lives in it.
public class SharePrefUtil {
    private final SharedPreferences mPreferences;

    private SharePrefUtil(Context context) {
        mPreferences = context.getSharedPreferences("payment_sdk_v2", Context.MODE_PRIVATE);
    }

    public static SharePrefUtil getInstance(Context context) {
        return new SharePrefUtil(context);
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }
}
