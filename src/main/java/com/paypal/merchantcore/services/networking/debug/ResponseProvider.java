package com.paypal.merchantcore.services.networking.debug;

import android.content.Context;
import android.content.res.AssetManager;

import com.paypal.android.base.Logging;
import com.paypal.android.base.util.NetworkUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads canned responses from the "responses" asset folder and writes captured ones to the app's
 * private file storage.
 */
public class ResponseProvider {

  private static final String RESPONSES_DIR = "responses";
  private static final String LOG_TAG = "ResponseProvider";

  private final Context _applicationContext;
  private final AssetManager _assets;

  /**
   * Constructor of the ResponseProvider, which provides customized responses for integration tests.
   *
   * @param applicationContext the context of the application, for saving and obtaining files.
   */
  public ResponseProvider(Context applicationContext) {
    this._applicationContext = applicationContext;
    this._assets = _applicationContext.getAssets();
  }

  /**
   * Saves out a json string. Can be used to capture, and constitute these json responses as canned
   * responses in the assets folder.
   *
   * @param requestName the name to be given to the file for storing, the same as the service method
   *     name will constitute a "canned response".
   * @param jsonResponse the json string to be stored.
   */
  public void saveResponse(final String requestName, final String jsonResponse) {

    // Each save runs on its own new thread so the caller is not blocked. Saves of the same name
    // have no guaranteed order.
    new Thread(new Runnable() {
      @Override
      public void run() {
        saveFile(requestName, jsonResponse);
      }
    }).start();

  }

  /**
   * Gets a response from canned responses stored in the assets folder. This is used when the FakeServer
   * is being used in the application to test the applications logic using dummy json responses.
   *
   * @param requestName Uses the servicemethod name to provide a "canned response" for it.
   * @return Json string response, or an empty string if it could not be read.
   */
  public String getResponse(String requestName) {

    String jsonResponse;
    try {
      // The asset path is "responses/<requestName>", e.g. "responses/login_twofarequired".
      InputStream inputStream = _assets.open(RESPONSES_DIR + "/" + requestName);
      // Decoded with the platform default charset.
      jsonResponse = NetworkUtil.streamToString(inputStream, Charset.defaultCharset().name());
      inputStream.close();
    } catch (IOException e) {
      Logging.e(LOG_TAG, "Exception thrown in saveFile: " + e.toString());
      // An empty string means no canned response, and the interceptor then falls back to "{}".
      jsonResponse = "";
    }

    return jsonResponse;

  }

  private void saveFile(String requestName, String jsonResponse) {
    try {
      // MODE_PRIVATE replaces any existing file of the same name. Files land in app storage, not
      // in assets, so getResponse never reads them back.
      FileOutputStream fileOutputStream = _applicationContext.openFileOutput(
        requestName, Context.MODE_PRIVATE);
      BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
      try {
        bufferedOutputStream.write(jsonResponse.getBytes());
        bufferedOutputStream.flush();
      } finally {
        bufferedOutputStream.close();
      }
    } catch (Exception e) {
      Logging.e(LOG_TAG, "Exception thrown in saveFile: " + e.toString());
    }
  }

  static public String getResponsesDir() {
    return RESPONSES_DIR;
  }

}
