/*
 * Lets a game activity open the key-exchange screen, a share chooser, an exit dialog or the market
 * app, and receive purchase results through PaymentCb. onCreate has to run first: it keeps the
 * activity in static fields, uses it as the callback only if it implements PaymentCb, and writes
 * its class name to the shared preferences. It then delivers, once, a result that ExchangeActivity
 * stored while the game was not running. The static activity and callback are shared by every
 * instance and replaced on each onCreate. Instances from getInstance only wrap a context for
 * starting screens.
 */
package com.telrelix.PaymentSdkV2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.telrelix.PaymentSdkV2.activity.ExchangeActivity;
import com.telrelix.PaymentSdkV2.util.JoyMarket;
import com.telrelix.PaymentSdkV2.util.SharePrefUtil;

import java.io.File;

public class PaymentJoy {
    private static Activity mActivity;
    private static PaymentCb mCallBack;

    private final Context mContext;

    private PaymentJoy(Context context) {
        mContext = context;
    }

    public static PaymentJoy getInstance(Context context) {
        return new PaymentJoy(context);
    }

    public static void onCreate(Activity activity) {
        mActivity = activity;
        // When the activity is not a PaymentCb, the callback is null, so a stored result is not
        // delivered here; it stays pending for a later onCreate from an activity that is one.
        mCallBack = activity instanceof PaymentCb ? (PaymentCb) activity : null;
        SharedPreferences preferences = SharePrefUtil.getInstance(activity).getPreferences();
        // ExchangeActivity.isGameRunning looks for this name among the running tasks.
        preferences.edit().putString("share_pref_key_game_activity", activity.getClass().getName()).commit();
        // A result that ExchangeActivity stored while the game was not running is delivered once.
        if (mCallBack != null && !preferences.getBoolean("share_pref_key_do_other_game_callback", true)) {
            // The flag goes back to true before the callback runs, so the stored result is
            // delivered at most once, even if PaymentResult throws. Its default is true, so
            // nothing counts as pending until ExchangeActivity has written false.
            preferences.edit().putBoolean("share_pref_key_do_other_game_callback", true).commit();
            // Only the first two slots are filled; slots 2 and 3 stay null.
            String[] result = new String[4];
            result[0] = preferences.getString("share_pref_key_exchange_charge_point", "-1");
            result[1] = preferences.getString("share_pref_key_exchange_result_message", "");
            // Any missing key gives its default here: charge point "-1", an empty message, and
            // code 2, which means failure.
            mCallBack.PaymentResult(preferences.getInt("share_pref_key_exchange_result_code", 2), result);
        }
    }

    public static PaymentCb getCallBack() {
        return mCallBack;
    }

    public static boolean isMusicon() {
        // Music counts as on until the key is stored as false. mActivity is set by onCreate, so
        // that has to run before this.
        return SharePrefUtil.getInstance(mActivity).getPreferences().getBoolean("share_pref_key_music_on", true);
    }

    /**
     * Opens the exchange screen for the charge point; its result comes back through getCallBack().
     */
    public void startCharge(PaymentParam param) {
        Intent intent = new Intent(mContext, ExchangeActivity.class);
        intent.putExtra(ExchangeActivity.EXTRA_EXCHANGE_OF_CHARGE_POINT, param.getChgPt());
        // false marks a screen opened by the game, as opposed to one the market app opens with a
        // key.
        intent.putExtra(ExchangeActivity.EXTRA_EXCHANGE_OF_COME_FROM_MARKET, false);
        mContext.startActivity(intent);
    }

    public void preExitGame(final Activity activity, final Runnable onExit) {
        new AlertDialog.Builder(activity)
                .setTitle("prompt").setMessage("Do you want to exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // onExit runs before finish(), so it still sees a live activity. The
                        // Cancel button has no listener and only dismisses the dialog.
                        onExit.run();
                        activity.finish();
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    public void preEntryShare(Activity activity, String title, String content, String imagePath, PaymentCb callBack) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (imagePath != null && !imagePath.trim().equals("")) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public boolean isHasMoreGame() {
        return JoyMarket.hasJoyMarket(mContext);
    }

    public void preEntryMenu(Activity activity) {
        // Charge point -1 is passed. When no market app answers, JumpToJoyMarket only shows a
        // toast.
        JoyMarket.JumpToJoyMarket(activity, -1);
    }
}
