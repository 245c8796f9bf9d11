/*
 * Reads canned response bodies from the app's bundled assets under the responses folder, and
 * writes response text to the app's private file storage. getResponse reads synchronously and
 * returns an empty string, after logging, when the asset can't be opened or read. saveResponse
 * writes on a new background thread and only logs failures. getResponsesDir exposes the asset
 * folder name.
 */
package com.paypal.here.communication.debug;

import android.content.Context;
import android.content.res.AssetManager;

import com.paypal.android.base.util.NetworkUtil;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class ResponseProvider {
    private static final String RESPONSES_DIR = "responses";

    private static final String LOG_TAG = "ResponseProvider";

    private final Context _applicationContext;
    private final AssetManager _assets;

    /**
     * Provides fake responses read from the assets folder.
     */
    public ResponseProvider(Context applicationContext) {
        _applicationContext = applicationContext;
        _assets = _applicationContext.getAssets();
    }

    public void saveResponse(final String fileName, final String content) {
        // Each call starts its own thread and returns before the file is written. Two saves to the
        // same name run in no guaranteed order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveFile(fileName, content);
            }
        }).start();
    }

    public String getResponse(String fileName) {
        String response = "";

        try {
            // The path is relative to the assets root; for example, fileName "login.json" opens
            // responses/login.json.
            InputStream is = _assets.open(RESPONSES_DIR + "/" + fileName);
            // Decoded with the platform default charset.
            response = NetworkUtil.streamToString(is, Charset.defaultCharset().name());
            is.close();

        } catch (IOException ex) {
            Logging.e("APPH", ex.getMessage());
        }

        return response;
    }

    private void saveFile(String fileName, String response) {
        try {
            // MODE_PRIVATE replaces any existing file of that name in the app's files directory.
            FileOutputStream fileOut = _applicationContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(fileOut);
            try {
                // Encoded with the platform default charset.
                bos.write(response.getBytes());
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (Exception ex) {
            Logging.e(LOG_TAG, "Exception thrown in saveFile: " + ex.toString());
        }
    }

    public static String getResponsesDir(){
        return RESPONSES_DIR;
    }
}
