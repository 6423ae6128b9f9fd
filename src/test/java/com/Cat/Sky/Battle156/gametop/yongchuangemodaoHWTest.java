/*
 * Robolectric tests for the game activity. Each test starts the manifest's launcher activity and
 * feeds codes to the static testFunWithInt, running the main looper after each one. Effects are
 * read from started intents, the latest dialog, log lines under the Adunion tag, or text captured
 * from System.out. The tests expect these codes: 0 exit dialog, 1 lack-of-coins dialog, 2 to 5 and
 * 8 ad places, 6 market, 7 share, 11 and 18 charge points 1 and 6, 15 nothing started, and 13 a
 * charge whose success reaches native output.
 */
package com.Cat.Sky.Battle156.gametop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.telrelix.PaymentSdkV2.activity.ExchangeActivity;
import com.telrelix.PaymentSdkV2.util.JoyMarket;
import com.telrelix.PaymentSdkV2.util.SharePrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class yongchuangemodaoHWTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The start: the launcher that the manifest names, set up as the system would. */
    private Activity launch() {
        // This is the MAIN/LAUNCHER intent from the manifest. If there is no launcher, the intent
        // is null and getComponent fails.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start and resume until it is visible, as a
            // real start would.
            return Robolectric.buildActivity(launcher, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A launcher class that cannot be loaded becomes a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** What the native side printed while the action ran, shown as well. */
    private static String nativeOutput(Runnable action) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once. The finally block restores
        // System.out and echoes the capture even if the action throws, so later tests print
        // normally.
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            System.setOut(stdout);
            stdout.print(printed);
        }
        return printed.toString();
    }

    private static void send(int code) {
        yongchuangemodaoHW.testFunWithInt(code);
        // Dialogs and activity starts posted to the main looper only happen once it idles, so
        // assertions must come after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A market app that answers JoyMarket's intent. */
    public static void installMarket() {
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "market";
        market.activityInfo.name = "market.Main";
        // Registering a resolver for the market action makes resolveActivity non-null, so
        // hasJoyMarket turns true. The method is public static because ExchangeActivityTest uses
        // it as well.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(JoyMarket.ACTION_JOY_MARKET), market);
    }

    private Intent nextStarted() {
        // Each call removes and returns the oldest started intent not yet read, or null when none
        // is left, so consecutive calls see consecutive starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launchSendsTheMusicSetting() {
        assertTrue(nativeOutput(this::launch)
                .contains("callCplusMethod 100"));
        // commit writes synchronously, so the second launch reads music off and prints 101 instead
        // of the 100 printed with the default on.
        SharePrefUtil.getInstance(app).getPreferences().edit().putBoolean("share_pref_key_music_on", false).commit();
        assertTrue(nativeOutput(this::launch)
                .contains("callCplusMethod 101"));
    }

    @Test
    public void chargeCodesOpenTheExchangeScreen() {
        launch();
        send(11);
        Intent charge = nextStarted();
        assertEquals(ExchangeActivity.class.getName(), charge.getComponent().getClassName());
        // The -1 default makes a missing extra fail the assertion, as opposed to passing as 0.
        assertEquals(1, charge.getIntExtra(ExchangeActivity.EXTRA_EXCHANGE_OF_CHARGE_POINT, -1));
        send(18);
        assertEquals(6, nextStarted().getIntExtra(ExchangeActivity.EXTRA_EXCHANGE_OF_CHARGE_POINT, -1));
        send(15);
        // A null here also shows that code 15 started nothing, since the earlier intents were
        // already read.
        assertNull(nextStarted());
    }

    @Test
    public void exitDialogFinishesTheGame() {
        Activity game = launch();
        send(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isFinishing is true only once finish() has been called on the launched activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void lackOfCoinsDialog() {
        launch();
        send(1);
        assertEquals("Lack of gold COINS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void adCodesReachTheAdSdk() {
        launch();
        for (int code : new int[]{2, 3, 4, 5, 8}) send(code);
        StringBuilder logs = new StringBuilder();
        // Only message text under the Adunion tag is checked. Which ad method logged it, and in
        // what order, does not matter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adunion")) logs.append(item.msg).append('\n');
        for (String place : new String[]{"gamestart", "gamepause", "gamegift", "gameexit", "gamescore"}) {
            assertTrue(place, logs.toString().contains(place));
        }
    }

    @Test
    public void moreGamesOpensTheMarketOnlyWhenOneAnswers() {
        launch();
        send(6);
        // Nothing resolves the market action yet, so code 6 starts no activity. After
        // installMarket, the same code starts the market intent.
        assertNull(nextStarted());
        installMarket();
        send(6);
        assertEquals(JoyMarket.ACTION_JOY_MARKET, nextStarted().getAction());
    }

    @Test
    public void shareOpensTheChooser() {
        launch();
        send(7);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Cat Sky Battle", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // createChooser puts the title in EXTRA_TITLE and wraps the share intent in EXTRA_INTENT,
        // whose EXTRA_TEXT is checked.
        assertEquals("content", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void onlyASuccessfulPaymentReachesTheNativeSide() {
        final yongchuangemodaoHW game = (yongchuangemodaoHW) launch();
        send(13);
        // trim removes the newline from println. A result with code 2 prints nothing at all, so
        // its capture is exactly the empty string.
        assertEquals("callCplusMethod 13", nativeOutput(() -> game.PaymentResult(1, new String[]{"3", "ok"})).trim());
        assertEquals("", nativeOutput(() -> game.PaymentResult(2, new String[]{"3", "failed"})));
    }
}
