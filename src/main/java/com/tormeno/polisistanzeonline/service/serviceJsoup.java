package com.tormeno.polisistanzeonline.service;

import android.content.Context;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class serviceJsoup {

    /**
     * Fetches url with appName as the user agent and returns the body as plain text, unparsed.
     * Failures come back as tokens instead: "SocketTimeoutException", "notFound" (HTTP 404),
     * "IOException" (any other I/O or HTTP failure), "noResponse" (empty body) or "Exception".
     */
    public static String getContent(Context mContext, String url, String appName) {

        try {

            String body = Jsoup.connect(url).userAgent(appName).ignoreContentType(true).timeout(15000).execute().body();

            return body.isEmpty() ? "noResponse" : body;

        } catch (SocketTimeoutException e) {
            return "SocketTimeoutException";
        } catch (HttpStatusException e) {
            return e.getStatusCode() == 404 ? "notFound" : "IOException";
        } catch (IOException e) {
            return "IOException";
        } catch (Exception e) {
            return "Exception";
        }
    }
}
