/*
 * Robolectric tests for ExchangeActivity, run against a KeyServer listening on the manifest's
 * cdkey_server_url. Game records each PaymentResult as "code chargePoint message", and startGame
 * builds a fresh one before every test. setGameRunning fakes the task list so the exchange screen
 * counts the game as running; without it, results are stored and delivered at the next game start.
 * Keys are typed and buttons pressed through BaseView's numeric ids. awaitAnswer polls in real
 * time, because the server's reply arrives asynchronously.
 */
package com.telrelix.PaymentSdkV2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Cat.Sky.Battle156.gametop.yongchuangemodaoHW;
import com.Cat.Sky.Battle156.gametop.yongchuangemodaoHWTest;
import com.telrelix.PaymentSdkV2.util.JoyMarket;
import com.telrelix.PaymentSdkV2.util.SharePrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import keyserver.KeyServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {
    /** The game, recording the results that reach it. */
    public static class Game extends yongchuangemodaoHW {
        /**
         * Entries look like "1 3 Exchange Success!": the code, msg[0] and msg[1], separated by
         * spaces.
         */
        final List<String> results = new ArrayList<String>();

        @Override
        public void PaymentResult(int id, String[] msg) {
            results.add(id + " " + msg[0] + " " + msg[1]);
            // Calling super keeps the game's own handling, so recording does not change what the
            // game does.
            super.PaymentResult(id, msg);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private Game game;

    @Before
    public void startGame() {
        // Each call replaces game with a new activity whose results list is empty. The first test
        // calls it again to see what a fresh start receives.
        game = Robolectric.buildActivity(Game.class).setup().get();
    }

    private void setGameRunning() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The task's base activity carries Game's class name, which is what the screen looks for
        // among running tasks.
        task.baseActivity = new ComponentName(app, Game.class);
        task.numRunning = 1;
        // Without these tasks the ActivityManager reports none, and the game counts as not
        // running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private static Intent intent(boolean fromMarket, String cdKey, int chgPt) {
        return new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class)
                .putExtra(ExchangeActivity.EXTRA_EXCHANGE_OF_COME_FROM_MARKET, fromMarket)
                .putExtra(ExchangeActivity.EXTRA_EXCHANGE_OF_CDKEY_FROM_MARKET, cdKey)
                .putExtra(ExchangeActivity.EXTRA_EXCHANGE_OF_CHARGE_POINT, chgPt);
    }

    private static ExchangeActivity open(int chgPt) {
        // Not from the market and no key: the case where the game itself opens the screen.
        return Robolectric.buildActivity(ExchangeActivity.class, intent(false, null, chgPt)).setup().get();
    }

    /** Types the key, taps redeem and waits until the progress view is hidden again. */
    private static void redeem(ExchangeActivity screen, String cdKey) throws InterruptedException {
        ((EditText) screen.findViewById(128)).setText(cdKey);
        screen.findViewById(129).performClick();
        awaitAnswer(screen);
    }

    private static void awaitAnswer(ExchangeActivity screen) throws InterruptedException {
        // Up to 500 passes of 10 ms, about 5 s. Each pass idles the main looper so that UI updates
        // posted by the reply run and can hide row 131.
        for (int i = 0; i < 500 && screen.findViewById(131).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, screen.findViewById(131).getVisibility());
    }

    @Test
    public void closingReportsFailureAndIsStoredWhileTheGameIsNotRunning() {
        // Five stored diamonds show as "x5" in view 4.
        SharePrefUtil.getInstance(app).getPreferences().edit().putInt("share_pref_key_diamond_num", 5).commit();
        ActivityController<ExchangeActivity> screen =
                Robolectric.buildActivity(ExchangeActivity.class, intent(false, null, 2)).setup();
        assertEquals("x5", ((TextView) screen.get().findViewById(4)).getText().toString());
        screen.get().findViewById(1).performClick();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        // The game is not running, so closing delivers nothing to the live Game. The result is
        // stored, and the launcher intent is started to bring the game back.
        assertEquals(Collections.emptyList(), game.results);
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));

        startGame();
        // The fresh Game receives the stored failure once, with charge point "-1". The next start
        // receives nothing, because the pending flag was reset.
        assertEquals(Collections.singletonList("2 -1 Redeem Failed!"), game.results);
        startGame();
        assertEquals(Collections.emptyList(), game.results);

        setGameRunning();
        // With the game running, destroying the screen delivers the failure straight to the live
        // Game.
        Robolectric.buildActivity(ExchangeActivity.class, intent(false, null, 2)).setup().destroy();
        assertEquals(Collections.singletonList("2 -1 Redeem Failed!"), game.results);
    }

    @Test
    public void redeemChecksTheKeyWithTheServer() throws Exception {
        setGameRunning();
        String url = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("cdkey_server_url");
        // The server binds the host, port and path of the same meta-data URL that
        // CDKeyRequestServer reads.
        KeyServer server = new KeyServer(url);
        try {
            ExchangeActivity screen = open(3);
            redeem(screen, " ");
            // A key of only a space is rejected on the device, with no server call.
            assertEquals("Please input your key!", ShadowToast.getTextOfLatestToast());
            redeem(screen, "NO-SUCH-KEY");
            // An unknown key shows the server's reason as a toast.
            assertEquals("The key is invalid!", ShadowToast.getTextOfLatestToast());
            server.addKey("KEY-1", 3);
            redeem(screen, "KEY-1");
            assertEquals(Collections.singletonList("1 3 Exchange Success!"), game.results);
            // A key added for charge point 3 succeeds once, and the screen finishes itself.
            assertTrue(screen.isFinishing());
            // Closed while the server verifies: the game gets the server's answer alone.
            server.addKey("KEY-3", 3);
            ActivityController<ExchangeActivity> closed =
                    Robolectric.buildActivity(ExchangeActivity.class, intent(true, "KEY-3", 3)).setup();
            closed.get().findViewById(129).performClick();
            // The screen is destroyed before the reply is awaited, so the close happens while the
            // request is still in flight.
            awaitAnswer(closed.destroy().get());
            assertEquals(Collections.nCopies(2, "1 3 Exchange Success!"), game.results);

            redeem(screen = open(3), "KEY-1");
            // A key that already succeeded gets a different toast from an unknown key, although
            // KeyServer refuses both with the same reason.
            assertEquals("The key has been used, please try a new one!", ShadowToast.getTextOfLatestToast());
            server.stop();
            redeem(screen, "KEY-2");
            // With the server stopped the connection fails, and the toast points to the network.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("check your network"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aKeyFromTheMarketFillsTheField() {
        ActivityController<ExchangeActivity> screen =
                Robolectric.buildActivity(ExchangeActivity.class, intent(true, "MARKET-1", 4)).setup();
        EditText field = (EditText) screen.get().findViewById(128);
        assertEquals("MARKET-1", field.getText().toString());
        // pause, newIntent, resume: the new key replaces the text of the same field view.
        screen.pause().newIntent(intent(true, "MARKET-2", 4)).resume();
        assertEquals("MARKET-2", field.getText().toString());
    }

    @Test
    public void freeKeyOpensTheMarketForTheChargePoint() {
        yongchuangemodaoHWTest.installMarket();
        open(5).findViewById(130).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JoyMarket.ACTION_JOY_MARKET, started.getAction());
        // The free-key button opens the market with the screen's own charge point, 5, instead of
        // -1.
        assertEquals(5, started.getIntExtra(ExchangeActivity.EXTRA_EXCHANGE_OF_CHARGE_POINT, -1));
    }
}
