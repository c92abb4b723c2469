/*
 * Thin static wrapper over one shared AsyncHttpClient that puts the fixed base URL in front of
 * each relative path and forwards GET or POST requests with their params and an asynchronous
 * response handler.
 */
package com.alronix.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class GoogleDriveRestClient {

    private static final String BASE_URL = "http://api.twitter.com/1/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation, and BASE_URL already ends in a slash, so a relativeUrl starting
        // with a slash yields a double slash.
        return BASE_URL + relativeUrl;
    }

}
