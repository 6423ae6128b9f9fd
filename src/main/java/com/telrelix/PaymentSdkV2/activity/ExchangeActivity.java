/*
 * Shows a full-screen dialog where the user types a redeem key, has a server verify it, and
 * reports the outcome to the game. A redeem click checks the key against a local list of used keys
 * and starts a background request; the JSON reply goes to a main-thread handler. On success the
 * handler reports result code 1 with the server's charge point, stores the key as used and closes
 * the screen. A close without success reports result code 2, either from onDestroy or from the
 * handler if a request was still running. The result goes to the payment callback if the game's
 * activity is found running; otherwise it is saved to preferences and the app is relaunched.
 */
package com.telrelix.PaymentSdkV2.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.PaymentSdkV2.common.Constant;
import com.telrelix.PaymentSdkV2.server.RequestServerInterface;
import com.telrelix.PaymentSdkV2.server.cdkey.CDKeyRequestServer;
import com.telrelix.PaymentSdkV2.util.JoyMarket;
import com.telrelix.PaymentSdkV2.util.PreferenceUtil;
import com.telrelix.PaymentSdkV2.util.SharePrefUtil;
import com.telrelix.PaymentSdkV2.view.BaseView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExchangeActivity extends Activity {
    /**
     * Intent extra keys read in initArgs and onResume.
     */
    public static final String EXTRA_EXCHANGE_OF_CHARGE_POINT = "extra_exchange_of_charge_point";
    public static final String EXTRA_EXCHANGE_OF_COME_FROM_MARKET = "extra_exchange_of_come_from_market";
    public static final String EXTRA_EXCHANGE_OF_CDKEY_FROM_MARKET = "extra_exchange_of_cdkey_from_market";

    private static final String MSG_EXTRA_OF_CDKEY_VERIFY_STATUS = "msg_extra_of_cdkey_verify_status";
    private static final String MSG_EXTRA_OF_CDKEY_VERIFY_CHGPT = "msg_extra_of_cdkey_verify_chgpt";
    private static final String MSG_EXTRA_OF_CDKEY_VERIFY_REASON = "msg_extra_of_cdkey_verify_reason";
    private static final int REQUEST_SERVER_SUCCESS = 16;
    private static final int REQUEST_SERVER_FAILED = 17;

    /**
     * Set only by a verified key; it stops onDestroy and the handler from also reporting a
     * failure.
     */
    private boolean isExchangeSuccess = false;
    /**
     * -1 when the intent carries no charge point; onResume can overwrite it from a new intent.
     */
    private int mChgPt = -1;
    private boolean isComingFromMarket = true;
    private String cdkey = "";
    // The key that the server is verifying; null when no request is running.
    private String mVerifyingKey;

    /**
     * Holds the used-key list and any result that doCallBack saves while the game is not running.
     */
    private SharedPreferences mPreferences;
    /**
     * Activity name that isGameRunning looks for among running tasks; empty means the game always
     * counts as not running.
     */
    private String mGameActName;
    private int mDiamondNum;
    private int screenWidth, screenHeight;

    private TextView mDiamondText;
    private ImageView mCloseView;
    private EditText mCodeView;
    private Button mRedeemButton;
    private Button mFreeCodeButton;
    private LinearLayout mProgressLayout;
    private TextView mTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before setContentView, because the layout is built from the screen height and
        // width read here.
        initArgs();

        setContentView(BaseView.getExchangeDialogLayout(this, screenHeight, screenWidth));

        // Runs after setContentView, since the views only exist once the layout is set.
        findViews();

        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes the next onResume read the new key and charge point instead
        // of those from the first launch.
        this.setIntent(intent);
        if (Constant.isDebug) Log.e("test", "App market intent extras:" + intent.getExtras().toString());
    }

    private void initArgs() {
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        mDiamondNum = PreferenceUtil.getInstance(this).getDiamondNum();
        mChgPt = this.getIntent().getIntExtra(EXTRA_EXCHANGE_OF_CHARGE_POINT, -1);
        mPreferences = SharePrefUtil.getInstance(this).getPreferences();
        mGameActName = mPreferences.getString("share_pref_key_game_activity", "");
    }

    private void findViews() {
        // These numeric ids must match the ids that BaseView's layout gives its views; a mismatch
        // yields null and fails in initViews.
        mDiamondText = findViewById(4);
        mCloseView = findViewById(1);
        mCodeView = findViewById(128);
        mRedeemButton = findViewById(129);
        mFreeCodeButton = findViewById(130);
        mProgressLayout = findViewById(131);
        mTipView = findViewById(132);
    }

    private void initViews() {
        mDiamondText.setText("x" + mDiamondNum);

        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a key of only spaces counts as empty and the user gets
                // a toast.
                if (!mCodeView.getText().toString().trim().equals("")) {
                    String cdKey = mCodeView.getText().toString().trim();
                    ArrayList<String> keyList = getCdkeys();
                    if (!keyList.contains(cdKey)) {
                        // Set before the thread starts so onDestroy sees a pending request and
                        // leaves the failure report to the handler.
                        mVerifyingKey = cdKey;
                        doRequestServer(CDKeyRequestServer.getInstance(ExchangeActivity.this, cdKey));
                        setProgressShow(true, "Server is verifying!");
                    } else {
                        Toast.makeText(ExchangeActivity.this, "The key has been used, please try a new one!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ExchangeActivity.this, "Please input your key!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mFreeCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current charge point; the market may reopen this screen with the key
                // and charge point as extras, read in onResume.
                JoyMarket.JumpToJoyMarket(ExchangeActivity.this, mChgPt);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Defaults to true, so an intent without this flag is still treated as coming from the
        // market and its key and charge point are reread.
        isComingFromMarket = getIntent().getBooleanExtra(EXTRA_EXCHANGE_OF_COME_FROM_MARKET, true);
        if (isComingFromMarket) {
            cdkey = getIntent().getStringExtra(EXTRA_EXCHANGE_OF_CDKEY_FROM_MARKET);
            mChgPt = getIntent().getIntExtra(EXTRA_EXCHANGE_OF_CHARGE_POINT, -1);
        }
        if (Constant.isDebug) {
            Log.e("test", " is coming from market:" + isComingFromMarket + ", chgPt:" + mChgPt + ", cdKey:" + cdkey);
            Toast.makeText(this, " is coming from market:" + isComingFromMarket + ", chgPt:" + mChgPt + ", cdKey:" + cdkey, Toast.LENGTH_SHORT).show();
        }
        // A null or blank key clears the field, so text from an earlier visit does not stay after
        // resuming.
        if (cdkey != null && !cdkey.trim().equals("")) {
            mCodeView.setText(cdkey);
        } else {
            mCodeView.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // Any close that has not seen a verified key reports result code 2 with charge point -1.
        // This includes the close icon and the back key. A close during verification leaves the
        // report to the handler, which gets the server's answer.
        if (!isExchangeSuccess && mVerifyingKey == null)
            doCallBack(2, -1, "Redeem Failed!");
        super.onDestroy();
    }

    private void doRequestServer(final RequestServerInterface requestServer) {
        // The request runs on its own thread so it doesn't block the UI; results return only
        // through mHandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String jsonData = requestServer.sendPostToServer();
                    if (Constant.isDebug)
                        Log.e("test", "CDkey ---> jsonData: " + jsonData);
                    JSONObject object = new JSONObject(jsonData);
                    // The reply must hold a boolean "status" and an int "chgpt"; "reason" is read
                    // only when status is false. For example
                    // {"status":false,"chgpt":0,"reason":"Expired"} produces a toast saying
                    // "Expired".
                    boolean status = object.getBoolean("status");
                    int chgPt = object.getInt("chgpt");
                    String reason = "";
                    if (!status) {
                        reason = object.getString("reason");
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.what = REQUEST_SERVER_SUCCESS;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(MSG_EXTRA_OF_CDKEY_VERIFY_STATUS, status);
                    bundle.putInt(MSG_EXTRA_OF_CDKEY_VERIFY_CHGPT, chgPt);
                    bundle.putString(MSG_EXTRA_OF_CDKEY_VERIFY_REASON, reason);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any exception, whether a network error, bad JSON or a missing field, ends
                    // here as a generic failure toast.
                    mHandler.sendEmptyMessage(REQUEST_SERVER_FAILED);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created with no looper argument during activity construction, so it runs on the main thread
     * and can touch the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_SERVER_SUCCESS:
                    if (Constant.isDebug) Log.e("test", "Request success!");
                    Bundle bundle = msg.getData();
                    boolean status = bundle.getBoolean(MSG_EXTRA_OF_CDKEY_VERIFY_STATUS);
                    int chgPt = bundle.getInt(MSG_EXTRA_OF_CDKEY_VERIFY_CHGPT);
                    String reason = bundle.getString(MSG_EXTRA_OF_CDKEY_VERIFY_REASON);
                    if (status) {
                        // Set before finish so the later onDestroy skips its failure report.
                        isExchangeSuccess = true;
                        doCallBack(1, chgPt, "Exchange Success!");
                        // mVerifyingKey still holds the submitted key here because it is cleared
                        // only after the switch.
                        saveCdkey(mVerifyingKey);
                        finish();
                    } else {
                        // A refused key keeps the screen open so the user can try again.
                        Toast.makeText(ExchangeActivity.this, reason, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_SERVER_FAILED:
                    if (Constant.isDebug) Log.e("test", "Request failed!");
                    Toast.makeText(ExchangeActivity.this, " Server verification failed! Please check your network and try again!",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
            // Both outcomes clear the pending key and hide the progress bar.
            mVerifyingKey = null;
            setProgressShow(false, "");
            // A screen closed during verification reports here the failure that onDestroy held back.
            if (isDestroyed() && !isExchangeSuccess) doCallBack(2, -1, "Redeem Failed!");
        }
    };

    /**
     * @function 设置兑换码验证进度条的显示状态
     */
    private void setProgressShow(boolean isShow, String tip) {
        // When hiding, the tip text is ignored and left as it was.
        if (isShow) {
            mProgressLayout.setVisibility(View.VISIBLE);
            mTipView.setText(tip);
        } else {
            mProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Result codes used here are 1 for success and 2 for failure; the charge point is -1 on
     * failure.
     */
    private void doCallBack(int resultCode, int chgpt, String message) {
        if (Constant.isDebug)
            Log.e("test", "doCallBack >>>> resultCode:" + resultCode + ", mChgPt:" + chgpt + ", message" + message);
        if (isGameRunning(mGameActName)) {
            if (Constant.isDebug) Log.e("test", "ExchangeActivity: Game is Running!");
            // Only indices 0 (charge point) and 1 (message) are filled; the other two stay null.
            String[] result = new String[4];
            result[0] = String.valueOf(chgpt);
            result[1] = message;
            PaymentJoy.getCallBack().PaymentResult(resultCode, result);
        } else {
            if (Constant.isDebug) Log.e("test", "ExchangeActivity: Game is not Running!");
            // Keep the result so it can be delivered once the game is launched again
            mPreferences.edit().putInt("share_pref_key_exchange_result_code", resultCode).commit();
            mPreferences.edit().putString("share_pref_key_exchange_charge_point",
                    String.valueOf(chgpt)).commit();
            mPreferences.edit().putString("share_pref_key_exchange_result_message", message).commit();
            mPreferences.edit().putBoolean("share_pref_key_do_other_game_callback", false).commit();
            mPreferences.edit().putBoolean("share_pref_key_do_unity_game_callback", false).commit();
            try {
                PackageManager manager = getPackageManager();
                // If the package has no launch intent, startActivity fails and the exception is
                // only printed.
                Intent launchIntent = manager.getLaunchIntentForPackage(getPackageName());
                startActivity(launchIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @function 判断游戏服务是否在运行
     */
    private boolean isGameRunning(String gameActName) {
        // A null or blank name returns false, which sends every result down the
        // preferences-and-relaunch path.
        if (gameActName == null || gameActName.trim().equals("")) return false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (null != activityManager) {
            // At most 100 tasks are checked, and matching is a substring test on the component's
            // string form.
            List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo taskInfo : tasksInfo) {
                // A task with one running activity is matched by its base activity only; other
                // tasks also match on their top activity.
                if (taskInfo.numRunning == 1) {
                    if (taskInfo.baseActivity.toString().contains(gameActName)) {
                        return true;
                    }
                } else {
                    if (taskInfo.baseActivity.toString().contains(gameActName)) {
                        return true;
                    }
                    if (taskInfo.topActivity.toString().contains(gameActName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Used keys are stored as one "|"-separated string
    private void saveCdkey(String cdKey) {
        ArrayList<String> tmpList = getCdkeys();
        // A key already in the list is not added again, so the stored string has no duplicates.
        if (!tmpList.contains(cdKey)) {
            tmpList.add(cdKey);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tmpList.size(); i++) {
            builder.append(tmpList.get(i)).append("|");
        }
        // Drops the trailing separator; for keys A and B the builder holds "A|B|" and stores
        // "A|B". The list is never empty here, so the length is at least one.
        String cdKeys = builder.substring(0, builder.length() - 1);
        mPreferences.edit().putString("share_pref_key_used_cdkey", cdKeys).commit();
    }

    private ArrayList<String> getCdkeys() {
        String cdKeys = mPreferences.getString("share_pref_key_used_cdkey", "");
        ArrayList<String> tmpList = new ArrayList<String>();
        if (!cdKeys.trim().equals("")) {
            // The pipe is escaped because split takes a regex; empty segments are dropped, so
            // "A||B" reads back as A and B.
            String[] tmpArray = cdKeys.split("\\|");
            for (int i = 0; i < tmpArray.length; i++) {
                if (!tmpArray[i].equals("")) {
                    tmpList.add(tmpArray[i]);
                }
            }
        }
        return tmpList;
    }
}
