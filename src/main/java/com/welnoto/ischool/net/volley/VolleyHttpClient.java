/*
 * Volley network stack that runs each request over HttpURLConnection. Headers go on in a fixed
 * order: the client-wide headers, User-Agent, If-Modified-Since, the request's own headers, then
 * Volley's additional headers. Because setRequestProperty replaces a value of the same name, a
 * later source overrides an earlier one. Cookies for the URI are read from the CookieManager
 * before sending, and the response headers are stored back after the status arrives. A store given
 * to setCookieStore, such as PersistentCookieStore, therefore governs later requests. Only POST
 * sets a method and body; every other method is left at HttpURLConnection's default, GET.
 */
package com.welnoto.ischool.net.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于HttpURLConnection的Volley网络栈，带Cookie存储和固定请求头
 */
public class VolleyHttpClient extends BaseHttpStack {
    private static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    /**
     * ACCEPT_ALL accepts every cookie. A null store makes CookieManager create its own in-memory
     * store.
     */
    private CookieManager mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    /**
     * Guarded by its own lock because setHeader may run while executeRequest copies the entries.
     */
    private final Map<String, String> mHeaders = new HashMap<>();
    private String mUserAgent;
    /**
     * While non-null, sent as If-Modified-Since on every request.
     */
    private String mLastModified;

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setHeader(String key, String value) {
        synchronized (mHeaders) {
            mHeaders.put(key, value);
        }
    }

    public void setLastModified(String lastModified) {
        mLastModified = lastModified;
    }

    public CookieStore getCookieStore() {
        return mCookieManager.getCookieStore();
    }

    public void setCookieStore(CookieStore cookieStore) {
        // Builds a new manager around the given store; cookies in the previous store are not
        // copied over.
        mCookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
    }

    public void clearCookieStore() {
        mCookieManager.getCookieStore().removeAll();
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        URL url = new URL(request.getUrl());
        URI uri;
        try {
            // CookieManager needs a URI. Syntax errors are rethrown as IOException, which
            // executeRequest declares.
            uri = url.toURI();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        int timeout = request.getTimeoutMs();
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        // Turns off the URLConnection cache; caching is left to the Volley queue's own cache.
        con.setUseCaches(false);
        // HttpURLConnection follows redirects only within the same protocol.
        con.setInstanceFollowRedirects(true);

        synchronized (mHeaders) {
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (mUserAgent != null) {
            con.setRequestProperty("User-Agent", mUserAgent);
        }
        if (mLastModified != null) {
            con.setRequestProperty("If-Modified-Since", mLastModified);
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            con.setRequestProperty(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            con.setRequestProperty(header.getKey(), header.getValue());
        }
        // Returns a map keyed "Cookie" with one value per matching cookie; an empty list adds
        // nothing. addRequestProperty keeps any Cookie value set above.
        Map<String, List<String>> cookies = mCookieManager.get(uri, Collections.<String, List<String>>emptyMap());
        for (Map.Entry<String, List<String>> cookie : cookies.entrySet()) {
            for (String value : cookie.getValue()) {
                con.addRequestProperty(cookie.getKey(), value);
            }
        }

        if (request.getMethod() == Request.Method.POST) {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            String contentType = request.getBodyContentType();
            // Falls back to a form-encoded UTF-8 body type when the request reports none.
            con.setRequestProperty("Content-Type", contentType != null ? contentType : DEFAULT_CONTENT_TYPE);
            // Getting the output stream opens the connection, so every request property must
            // already be set.
            OutputStream out = con.getOutputStream();
            try {
                if (request instanceof IOuterWriteRequest) {
                    ((IOuterWriteRequest) request).writeToStream(out);
                } else {
                    byte[] body = request.getBody();
                    if (body != null) {
                        out.write(body);
                    }
                }
            } finally {
                // Closed in finally so the stream is released even if writing throws.
                out.close();
            }
        }

        // Sends the request if it has not been sent and reads the status; -1 means the reply was
        // not valid HTTP.
        int statusCode = con.getResponseCode();
        if (statusCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        // Runs before the body is read and also for error statuses, so Set-Cookie from any
        // response is stored.
        mCookieManager.put(uri, con.getHeaderFields());

        List<Header> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : con.getHeaderFields().entrySet()) {
            // The status line is reported under a null key and is skipped.
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    headers.add(new Header(entry.getKey(), value));
                }
            }
        }
        InputStream in;
        // For error statuses getInputStream throws and the body comes from the error stream. With
        // no body at all, an empty stream keeps HttpResponse from getting null.
        try {
            in = con.getInputStream();
        } catch (IOException e) {
            in = con.getErrorStream();
        }
        if (in == null) {
            in = new ByteArrayInputStream(new byte[0]);
        }
        // getContentLength is -1 when the server sends no length.
        return new HttpResponse(statusCode, headers, con.getContentLength(), in);
    }
}
