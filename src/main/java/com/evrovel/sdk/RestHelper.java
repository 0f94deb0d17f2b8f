/*
 * Runs HTTP for the SDK on the plugin's executor. Post wraps the callback so its result is
 * reposted to the handler. Track fires one TrackingRequest per URL without wanting an answer. Send
 * does the blocking work, and Body builds the JSON bodies every caller sends.
 */
package com.evrovel.sdk;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.function.BiConsumer;

/**
 * HTTP to the ad server. Answers reach their callback on the plugin's handler as the status code
 * and the body, or as code 0 and the error's text when no answer came.
 */
public final class RestHelper {
    /**
     * Applied to every connection; a timeout surfaces as an IOException and so as code 0.
     */
    public static int connectTimeoutMs = 10000;
    public static int readTimeoutMs = 10000;

    public final ExecutorService executor;
    public final Handler handler;

    public RestHelper(ExecutorService e, Handler h) {
        executor = e;
        handler = h;
    }

    public void Post(String url, byte[] body, BiConsumer<Integer, String> callback) {
        // A null callback stays null, so Send skips it instead of posting an empty task.
        executor.execute(() -> Send(url, body, callback == null ? null
                : (code, answer) -> handler.post(() -> callback.accept(code, answer))));
    }

    public void Track(List<String> urls) {
        // A null list sends nothing.
        if (urls != null) {
            for (String url : urls) {
                executor.execute(new TrackingRequest(this, url));
            }
        }
    }

    /**
     * Sends one request on the calling thread: a POST of body as JSON, or a GET when body is null.
     */
    public void Send(String url, byte[] body, BiConsumer<Integer, String> done) {
        int code = 0;
        String answer;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(body);
                }
            }
            code = connection.getResponseCode();
            // Statuses of 400 and above read the error stream, so error bodies still reach the
            // caller; a null stream leaves the answer empty.
            InputStream input = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            answer = "";
            if (input != null) {
                // The \A delimiter makes the first token the whole stream, so one next() reads the
                // full body, and an empty stream gives "".
                try (Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A")) {
                    answer = scanner.hasNext() ? scanner.next() : "";
                }
            }
        } catch (IOException e) {
            // Reset because a failure after getResponseCode would otherwise pair a real status
            // with the error's text.
            code = 0;
            answer = e.toString();
        } finally {
            if (connection != null) {
                // Disconnect runs on both success and failure.
                connection.disconnect();
            }
        }
        if (done != null) {
            done.accept(code, answer);
        }
    }

    /**
     * A JSON body from name and value pairs; a null value leaves its name out.
     */
    public static byte[] Body(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                // Names sit at even indexes and values at odd ones; an odd count throws
                // ArrayIndexOutOfBoundsException.
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // For example, Body("a", 1) gives the UTF-8 bytes of {"a":1}.
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
