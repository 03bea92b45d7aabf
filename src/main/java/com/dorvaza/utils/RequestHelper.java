/*
 * Sends a blocking POST with the given body to a URL through one shared OkHttp client and returns
 * the reply body as text.
 */
package com.dorvaza.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs a request body to the API server and returns the reply text.
 */
public class RequestHelper {

    /**
     * All calls share this client and its connection pool; a connect taking over 15 s or a read
     * gap over 30 s fails with an IOException.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static String send(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status throws, so callers get text only on success; try-with-resources
            // closes the response in both cases.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return response.body().string();
        }
    }
}
