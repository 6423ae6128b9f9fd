/*
 * Finds and starts the market app through an implicit intent with a custom action. hasJoyMarket
 * asks the package manager whether any activity resolves that action. JumpToJoyMarket checks this
 * first, then starts the market with the charge point and the calling game's package name.
 */
package com.telrelix.PaymentSdkV2.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telrelix.PaymentSdkV2.activity.ExchangeActivity;

/**
 * The market app, outside this project, hands out free keys. It comes back by starting
 * ExchangeActivity with EXTRA_EXCHANGE_OF_COME_FROM_MARKET, EXTRA_EXCHANGE_OF_CDKEY_FROM_MARKET
 * and EXTRA_EXCHANGE_OF_CHARGE_POINT.
 */
public class JoyMarket {
    public static final String ACTION_JOY_MARKET = "com.telrelix.PaymentSdkV2.action.JOY_MARKET";
    public static final String EXTRA_GAME_PACKAGE = "extra_game_package";

    public static boolean hasJoyMarket(Context context) {
        // resolveActivity gives null when no installed activity handles the action, so this
        // reports false without starting anything.
        return new Intent(ACTION_JOY_MARKET).resolveActivity(context.getPackageManager()) != null;
    }

    public static void JumpToJoyMarket(Context context, int chgPt) {
        if (!hasJoyMarket(context)) {
            // Without a market app, only the toast appears and no intent is started.
            Toast.makeText(context, "Please install the market app first!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(ACTION_JOY_MARKET);
        intent.putExtra(ExchangeActivity.EXTRA_EXCHANGE_OF_CHARGE_POINT, chgPt);
        intent.putExtra(EXTRA_GAME_PACKAGE, context.getPackageName());
        // The callers here pass an Activity. From a plain application context, Android would
        // require FLAG_ACTIVITY_NEW_TASK, which this intent does not set.
        context.startActivity(intent);
    }
}
