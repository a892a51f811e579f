package com.project.fasterlead.services;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends the app's requests through one shared OkHttpClient; every call is enqueued and answers on
 * an OkHttp thread.
 *
 * When the system property "fasterlead.api" holds a base such as "http://127.0.0.1:8080", each
 * request goes to that scheme, host and port, with its own path and query kept. Unset, URLs go out
 * as written.
 */
public class OkHttpHelper {
    private static final String API_PROPERTY = "fasterlead.api";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The shared client, e.g. to wait until its dispatcher has no running calls.
     */
    public static OkHttpClient getClient() {
        return client;
    }

    public static void doGet(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(target(url))
                .build();
        client.newCall(request).enqueue(callback);
    }

    public static void doPost(String url, String json, Callback callback) {
        Request request = new Request.Builder()
                .url(target(url))
                .post(RequestBody.create(JSON, json))
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * The URL to call: the given one, moved onto the "fasterlead.api" base when that is set.
     */
    public static HttpUrl target(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String base = System.getProperty(API_PROPERTY);
        if (base == null || base.isEmpty())
            return httpUrl;
        HttpUrl baseUrl = HttpUrl.get(base);
        return httpUrl.newBuilder()
                .scheme(baseUrl.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .build();
    }
}
