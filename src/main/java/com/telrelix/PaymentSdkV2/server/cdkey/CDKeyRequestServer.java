/*
 * Sends a CD key to the key server and returns the raw JSON reply. The server URL comes from the
 * app's manifest meta-data, and the body holds the key and the app's package name. Each call opens
 * its own connection and disconnects it afterwards. The call blocks on the network for up to 10 s
 * to connect plus 10 s to read, so it belongs off the main thread.
 */
package com.telrelix.PaymentSdkV2.server.cdkey;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telrelix.PaymentSdkV2.server.RequestServerInterface;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class CDKeyRequestServer implements RequestServerInterface {
    // The manifest's meta-data entry that holds the key server's URL.
    public static final String META_DATA_CDKEY_SERVER_URL = "cdkey_server_url";

    private final Context mContext;
    private final String mCdKey;

    private CDKeyRequestServer(Context context, String cdKey) {
        mContext = context;
        mCdKey = cdKey;
    }

    public static CDKeyRequestServer getInstance(Context context, String cdKey) {
        return new CDKeyRequestServer(context, cdKey);
    }

    /**
     * @return the server's answer: {"status": boolean, "chgpt": int, "reason": string}
     */
    @Override
    public String sendPostToServer() throws Exception {
        // If the meta-data or the entry is missing, this throws (null metaData or a null URL), and
        // the exception reaches the caller.
        String url = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(META_DATA_CDKEY_SERVER_URL);
        JSONObject body = new JSONObject();
        body.put("cdkey", mCdKey);
        body.put("package", mContext.getPackageName());

        // The finally block disconnects even when writing or reading throws, so a failed request
        // leaves no open connection behind.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // The "\A" delimiter makes Scanner return the whole stream as one token. An empty body
            // makes next() throw, and an HTTP error status makes getInputStream throw an
            // IOException.
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }
}
