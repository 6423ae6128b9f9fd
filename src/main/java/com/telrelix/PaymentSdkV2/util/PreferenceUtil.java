/*
 * Reads the stored diamond count from the SDK's preferences file. The count is 0 when nothing was
 * stored, and each getInstance makes a new wrapper.
 */
package com.telrelix.PaymentSdkV2.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private final SharedPreferences mPreferences;

    private PreferenceUtil(Context context) {
        mPreferences = SharePrefUtil.getInstance(context).getPreferences();
    }

    public static PreferenceUtil getInstance(Context context) {
        return new PreferenceUtil(context);
    }

    public int getDiamondNum() {
        return mPreferences.getInt("share_pref_key_diamond_num", 0);
    }
}
