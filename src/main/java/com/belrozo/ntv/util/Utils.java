/*
 * Two static helpers: a blocking form-encoded HTTP POST that reports every failure as null, and a
 * store-page opener that falls back to the web when no store app is there.
 */
package com.belrozo.ntv.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Utils {
    private static final String TAG = "Utils";

    public static class HttpUtil {
        /**
         * Sends params as a form-encoded POST and returns the response body, or null when the
         * request fails or the server answers with an error status.
         */
        public static String post(String url, Map<String, String> params) {
            // Declared outside try so that finally can disconnect however far the request got.
            HttpURLConnection connection = null;
            try {
                StringBuilder form = new StringBuilder();
                // Pairs are joined in the map's iteration order, so {a=1, b="x y"} gives
                // a=1&b=x+y.
                for (Map.Entry<String, String> kv : params.entrySet()) {
                    if (form.length() > 0)
                        form.append('&');
                    form.append(URLEncoder.encode(kv.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(kv.getValue() == null ? "" : kv.getValue(), "UTF-8"));
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                // Ten-second limits on connecting and on each read; a timeout throws, so post
                // returns null.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Needed before getOutputStream can write a request body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is written and the stream closed before the response is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                // getInputStream throws for HTTP statuses of 400 and up, which the catch turns
                // into null.
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; )
                        body.write(buffer, 0, n);
                    // The body is always decoded as UTF-8, whatever charset the server declares.
                    return body.toString("UTF-8");
                }
            } catch (Exception e) {
                Logger.error(TAG, "post " + url + " failed: " + e);
                return null;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }
    }

    public static class RateUtil {
        /**
         * Opens this package's page in the store app, or its web page when no store app is there.
         */
        public static void rateApp(Context context) {
            String id = context.getPackageName();
            try {
                // The market: scheme is handled by a store app; when no activity takes it, the
                // https page opens instead.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
            } catch (ActivityNotFoundException e) {
                // If nothing handles the web page either, this call's ActivityNotFoundException
                // reaches the caller.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            }
        }
    }
}
