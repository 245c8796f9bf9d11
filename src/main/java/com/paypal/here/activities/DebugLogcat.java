/*
 * Debug screen that reads this app's logcat output on a background thread and renders it as
 * colour-coded HTML in a WebView, with buttons to page through it, refresh it or share it.
 * refreshJob shows a progress dialog and starts populateLogcat, which fills one of two static
 * buffers, clears the system log and posts onNewLog or onNoLog to the UI thread. A finished page
 * load then dismisses the dialog.
 */
package com.paypal.here.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.paypal.android.base.Logging;
import com.paypal.here.MyApp;
import com.paypal.here.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

public class DebugLogcat extends Activity {

    Button refresh = null;
    WebView webview;
    ProgressDialog loadingDlg;
    Button email = null;
    /**
     * HTML last loaded into the WebView; it is static, so onResumeLog can show it again in a new
     * instance, and emailLog writes it out.
     */
    static String lastLogShown = "";
    /**
     * Which buffer the next read fills, 1 or 2; onNewLog flips it.
     */
    static int currentBuffer = 1;
    static String buffer1 = "";
    static String buffer2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logcat);

        email = (Button) findViewById(R.id.email);
        refresh = (Button) findViewById(R.id.refresh);
        final Button top = (Button) findViewById(R.id.top);
        final Button bottom = (Button) findViewById(R.id.bottom);
        webview = (WebView) findViewById(R.id.logcat_webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                onJobDone();

                // Scrolls toward the end one second after each page load so that the newest lines
                // are in view.
                webview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webview.pageDown(true);
                    }
                }, 1000);
            }
        });

        // Shows the previously stored log before the new read starts.
        onResumeLog();
        refreshJob();

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                emailLog();
            }
        });

        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                webview.pageUp(true);
            }
        });

        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                webview.pageDown(true);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                refreshJob();
            }

        });

    }

    /**shows data in a pretty json format if pretty json mode is enabled in app
     * @param msg a raw JSON representation of data
     */
    public static void printJson(String msg,String tag,String text)
    {
        if(!MyApp.isPrettyPrintMode())
        {
            Logging.d(tag,(text+msg));
        }
        else
        {
            // Wrapping the message in brackets lets a single object or a comma-separated run of
            // values parse as one JSONArray; toString(2) then indents by two spaces, so {"a":1} is
            // logged as an indented one-element array.
            msg = "["+msg+"]";
            try
            {
                JSONArray msgArray = new JSONArray(msg);
                msg = msgArray.toString(2);
                Logging.d(tag,(text+msg));
            }
            catch (JSONException e)
            {
                //if parsing fails, only the error is logged
                Logging.e(Logging.LOG_PREFIX,e.getMessage());
            }
        }
    }

    void refreshJob() {
        refresh.setVisibility(View.INVISIBLE);
        // The dialog is dismissed by onJobDone, which is reached either from a finished page load
        // or from onNoLog.
        loadingDlg = ProgressDialog.show(this, "", "Reading log . . . ", true);
        new Thread() {
            @Override
            public void run() {
                try {
                    populateLogcat();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    private void populateLogcat() {

        BufferedReader br = null;
        try {
            java.lang.Process process = null;
            StringBuilder log = new StringBuilder();
            String separator = "\n";
            int count = 0;

            // -v time adds timestamps, -d dumps the log and exits, and the filter shows every
            // priority for the app's log tag while silencing all other tags.
            String cmd = "logcat -v time -d " + Logging.LOG_PREFIX + ":V *:S";

            process = Runtime.getRuntime().exec(cmd);
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }

                // Lines ending in a log device path are skipped and not counted, so only message
                // lines decide whether anything new was read.
                if (!line.endsWith("/dev/log/main") && !line.endsWith("/dev/log/system")) {
                    count++;
                    log.append(formatLog(line));
                    log.append(separator);
                }
            }

            if (count == 0) {
                onNoLog();
                return;
            }

            // The new text overwrites only the buffer that currentBuffer points to; the other
            // buffer still holds the previous read.
            if (currentBuffer == 1)
                buffer1 = log.toString();
            else
                buffer2 = log.toString();

            // Clearing the log after a read means the next refresh sees only lines written since
            // then, which is why two buffers are kept.
            Runtime.getRuntime().exec("logcat -d -c");

            onNewLog();

        } catch (IOException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (Exception e) {
                    Logging.e(Logging.LOG_PREFIX, e.getMessage());
                }
        }

    }

    private String formatLog(final String line) {

        StringBuilder log = new StringBuilder();

        String color = "black";
        // The priority letter in the time format picks the colour: a line containing " W/" becomes
        // orange, and a line with none of the four letters stays black.
        if (line.contains(" E/"))
            color = "red";
        else if (line.contains(" D/"))
            color = "blue";
        else if (line.contains(" W/"))
            color = "orange";
        else if (line.contains(" I/"))
            color = "green";

        log.append("<p style='font-size:10px;color: " + color + ";'>");
        // HTML-encoding keeps characters such as < and & in log text from being read as markup.
        log.append(TextUtils.htmlEncode(line));
        log.append("</p>");

        return log.toString();
    }

    void onNoLog() {
        webview.post(new Runnable() {

            @Override
            public void run() {

                onJobDone();
                Toast.makeText(DebugLogcat.this, "No new log information from our application", Toast.LENGTH_LONG)
                        .show();

            }
        });
    }

    void onResumeLog() {
        webview.loadDataWithBaseURL(null, lastLogShown, "text/html", null, null);
    }

    void onNewLog() {
        webview.post(new Runnable() {

            @Override
            public void run() {
                // Shows the older buffer before the newer one, then flips currentBuffer: reads A,
                // B and C display as A, then A+B, then B+C, because C overwrites A in buffer 1.
                lastLogShown = "";
                if (currentBuffer == 1) {
                    lastLogShown = buffer2 + buffer1;
                    currentBuffer = 2;
                } else {
                    lastLogShown = buffer1 + buffer2;
                    currentBuffer = 1;
                }
                webview.loadDataWithBaseURL(null, lastLogShown, "text/html", null, null);
            }
        });
    }

    void onJobDone() {
        loadingDlg.dismiss();
        refresh.setVisibility(View.VISIBLE);
    }

    private void emailLog() {
        try {
            File file = null;

            // Sends whatever was last displayed, including the older buffer, rather than a fresh
            // read.
            final String logs = lastLogShown;

            File dir = Environment.getExternalStorageDirectory();
            // The file pph/log.txt under external storage is written only when that directory is
            // writable; write and close failures are logged, and the intent is still sent.
            if (dir.canWrite()) {
                dir = new File(dir.getAbsolutePath() + "/pph");
                dir.mkdirs();
                file = new File(dir, "log.txt");

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    out.write(logs.getBytes());
                } catch (Exception e) {
                    Logging.e(Logging.LOG_PREFIX, e.getMessage());
                } finally {
                    if (out != null)
                        try {
                            out.close();
                        } catch (IOException e) {
                            Logging.e(Logging.LOG_PREFIX, e.getMessage());
                        }
                }

            }
            final Uri uri = Uri.fromFile(file);

            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Logs");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("text/html");
            startActivity(intent);

        } catch (Exception e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
            Toast.makeText(this, "Couldnt email logs :(", Toast.LENGTH_SHORT).show();
        }
    }
}
