/*
 * Posts data to the server named in the SDK's settings and passes back the raw reply; the call
 * blocks until the server answers or a timeout ends it.
 */
package com.sollaza.sdk.verify;

import com.sollaza.sdk.ASCSDK;
import com.sollaza.sdk.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class ASCProxy {
    /**
     * POSTs the JSON to the upload URL of the SDK's settings and returns the reply's body; null
     * when the upload fails, the server's error replies included.
     */
    public static String uploadUserData(String data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ASCSDK.getInstance().getSetting("uploadUrl")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting and reading each give up after ten seconds, which also ends in null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // The body goes out as UTF-8, matching the charset in the Content-Type header.
                out.write(data.getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter makes next() return the whole stream as one token; an empty
                // body has no token, so the result is an empty string.
                Scanner reply = new Scanner(in, "UTF-8").useDelimiter("\\A");
                return reply.hasNext() ? reply.next() : "";
            }
        } catch (IOException e) {
            Log.d("ASCSDK", "uploadUserData failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, after the return value has been computed.
                connection.disconnect();
            }
        }
    }
}
