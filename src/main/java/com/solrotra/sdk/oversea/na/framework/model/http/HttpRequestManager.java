/*
 * Sends form-encoded POST requests to api_host plus a path and passes the status and body back
 * through ApiCallback. The request method runs onStart and reads the host on the caller's thread,
 * then queues the work on one worker thread, so requests run one at a time in call order.
 * encodeForm builds the body and readAll drains the response.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form parameters to the SDK's API host on a worker thread. The callback runs on that
 * thread: onSuccessFilter with the status and body, or onFailureFilter when the request fails.
 */
public class HttpRequestManager {

    private static final HttpRequestManager instance = new HttpRequestManager();

    private static final int TIMEOUT_MS = 10 * 1000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static HttpRequestManager getInstance() {
        return instance;
    }

    public void request(final String url, final HashMap<String, String> params, final ApiCallback callback) {
        callback.onStart();
        // An empty host leaves only the path, which URL rejects with an IOException, so the
        // callback gets onFailureFilter.
        final String host = RSProperties.getInstance().getString("api_host", "");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(host + url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(encodeForm(params).getBytes(StandardCharsets.UTF_8));
                    }
                    int status = connection.getResponseCode();
                    // Codes of 400 and up are read from the error stream, so a 500 still reaches
                    // onSuccessFilter with its status and body. A missing error stream gives an
                    // empty body.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String body = in == null ? "" : readAll(in);
                    callback.onSuccessFilter(status, body);
                } catch (IOException e) {
                    callback.onFailureFilter(e);
                } finally {
                    if (connection != null) {
                        // Disconnect runs on success and on failure alike, releasing the
                        // connection.
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static String encodeForm(HashMap<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs are joined by & in the map's iteration order, and a null value becomes empty,
            // so {a="x y", b=null} gives a=x+y&b=.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        // The stream is closed here, and the bytes are decoded as UTF-8 only after all are read,
        // so multi-byte characters split across 4096-byte chunks stay whole.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
