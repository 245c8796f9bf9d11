package com.paypal.here.communication.network;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley's HttpURLConnection stack with connection reuse turned off: each request gets its own
 * connection, as older platform versions break when a pooled keep-alive connection is reused.
 */
public class GingerbreadHttpStack extends HurlStack {

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        connection.setRequestProperty("Connection", "close");
        return connection;
    }
}
