/*
 * Performs HTTP GET downloads and form POST uploads over HttpURLConnection, keeping cookies,
 * custom headers, and the last response's status and final URL as per-instance state. Each public
 * download or upload method opens a connection through getRequestObject, which applies headers,
 * timeout, proxy and stored cookies. sendRequest then writes any WebFormData body as a POST, and
 * receiveResponse copies the body to the caller, records status and URL, and stores returned
 * cookies. The byte, string and file variants wrap the stream variants, and each connection is
 * disconnected in a finally block. Because status, URL and cookies live in fields, an instance
 * reflects the most recently completed request.
 */
package com.welnoto.ischool.net.volley;

import android.os.Build;

import com.welnoto.ischool.util.CoderHelper;
import com.welnoto.ischool.util.StringHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebClient {
    public static final String TAG = "WebClient";
    /**
     * Captures the token after "charset=" in a Content-Type value, ignoring case and allowing up
     * to ten spaces around the equals sign. For example, "text/html; charset = GBK" yields "GBK".
     * The lookbehind uses bounded {0,10} repeats because Java lookbehind needs a bounded length.
     */
    private static final Pattern mPatternCharset = Pattern.compile("(?<=charset\\s{0,10}=\\s{0,10})[\\w\\-]+", Pattern.CASE_INSENSITIVE);
    static {
        // keep-alive is disabled on releases older than 2.2
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }
    private String mUserAgent = "Mozilla/5.0 (compatible; WebClient By Sample)";
    /**
     * Also used to decode the bytes returned by downloadForString and uploadForString. It is
     * passed to forms made by createWebFormData, and is the fallback when a response names no
     * charset.
     */
    private String mEncoding = "utf-8";//响应的编码和默认发送编码
    /**
     * Applied only as the connect timeout in getRequestObject; no read timeout is set.
     */
    private int mTimeout = 100000;//毫秒
    private String mReferer;
    private Proxy mProxy = null;
    /**
     * Used here only as a holder for a CookieStore and as the lock around it. receiveResponse
     * fills the store from response headers, and onSendingCookies reads it to build each request's
     * Cookie header.
     */
    private CookieManager mCookieMgr = new CookieManager();
    /**
     * Applied to every connection before Referer and User-Agent, so those two always override a
     * custom header of the same name.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>();
    /**
     * Both are written by receiveResponse only after the whole body has been read, so they stay at
     * the previous request's values until then.
     */
    private String mResponseUri;
    private int mStatusCode;

    /**
     * These defaults go into mHeaders and can be replaced later with setHeader using the same key.
     */
    public WebClient() {
        setHeader("Accept", "*/*");
        setHeader("Accept-Language", "zh-CN,zh;q=0.8");
        setHeader("Accept-Charset", "utf-8,GBK;q=0.7,*;q=0.3");
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * 默认为utf-8
     */
    public String getEncoding() {
        return mEncoding;
    }

    /**
     * @param encoding 响应的编码和默认发送编码
     */
    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    public int getTimeout() {
        return mTimeout;
    }

    /**
     * @param timeout 毫秒
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public String getReferer() {
        return mReferer;
    }

    public void setReferer(String referer) {
        mReferer = referer;
    }

    public Proxy getProxy() {
        return mProxy;
    }

    /**
     * 设置代理
     */
    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }

    /**
     * 同上
     */
    public void setProxy(String host, int port) {
        setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
    }

    /**
     * 获取最终跳转到的地址，处理跳转的话从其取值
     */
    public String getResponseUri() {
        // HttpURLConnection.getURL reports the address after any redirects it followed, so this
        // can differ from the requested URL.
        return mResponseUri;
    }

    /**
     * 返回HTTP编码，如200、302、404
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * 获取自定义请求的Header
     */
    public String getHeader(String key) {
        return mHeaders.get(key);
    }

    /**
     * 自定义请求的Header
     */
    public void setHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public CookieStore getCookieStore() {
        // Returns the live store, so cookies added or removed through it affect later requests
        // from this client.
        return mCookieMgr.getCookieStore();
    }

    private void releaseConnection(HttpURLConnection con) {
        if (con != null) {
            con.disconnect();//断开连接，释放资源
        }
    }

    public WebFormData createWebFormData() {
        // The form's text is encoded with this value, so an empty encoding would fail only later,
        // when the body is written.
        if (StringHelper.isNullOrEmpty(mEncoding)) {
            throw new RuntimeException("encoding is null");
        }
        return new WebFormData(mEncoding);
    }

    public void downloadForStream(String url, OutputStream outStream) throws IOException {
        downloadForStream(url, outStream, null);
    }

    /**
     * The request is a GET because sendRequest receives no form data. The connection is always
     * disconnected, even when the body copy throws.
     */
    public void downloadForStream(String url, OutputStream outStream, IProgressChanged progressChanged) throws IOException {
        HttpURLConnection con = getRequestObject(url);
        try {
            sendRequest(con, null, null);
            receiveResponse(con, outStream, progressChanged);
        } finally {
            releaseConnection(con);
        }
    }

    /**
     * cookieStore is only a fallback: its cookies are sent only when this client's own store has
     * none for the URL.
     */
    public void downloadForStream(String url, OutputStream outStream, IProgressChanged progressChanged, CookieStore cookieStore) throws IOException {
        HttpURLConnection con = getRequestObject(url, cookieStore);
        try {
            sendRequest(con, null, null);
            receiveResponse(con, outStream, progressChanged);
        } finally {
            releaseConnection(con);
        }
    }

    public byte[] downloadForData(String url) throws IOException {
        // Collects the whole body in memory, so the entire response must fit in a byte array.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            downloadForStream(url, stream);
            return stream.toByteArray();
        } finally {
            CoderHelper.close(stream);
        }
    }

    public String downloadForString(String url) throws IOException {
        byte[] data = downloadForData(url);
        // Decodes with the client encoding, not the charset from the response header.
        return new String(data, getEncoding());
    }

    public void downloadForFile(String url, File file) throws IOException {
        downloadForFile(url, file, null);
    }

    public void downloadForFile(String url, File file, IProgressChanged progressChanged) throws IOException {
        // The file is created or truncated before the request is sent, so a failed download can
        // leave a partial or empty file.
        OutputStream stream = new FileOutputStream(file);
        try {
            downloadForStream(url, stream, progressChanged);
        } finally {
            CoderHelper.close(stream);
        }
    }

    public void downloadForFile(String url, File file, IProgressChanged progressChanged, CookieStore cookieStore) throws IOException {
        OutputStream stream = new FileOutputStream(file);
        try {
            downloadForStream(url, stream, progressChanged, cookieStore);
        } finally {
            CoderHelper.close(stream);
        }
    }

    public void uploadForStream(String url, WebFormData webFormData, OutputStream outStream) throws IOException {
        // A form with no encoding inherits the client's encoding, so its text and URL escaping
        // match what the client decodes.
        if (StringHelper.isNullOrEmpty(webFormData.getEncoding())) {
            webFormData.setEncoding(getEncoding());
        }
        HttpURLConnection con = getRequestObject(url);
        try {
            sendRequest(con, webFormData, null);
            // Uses the overload without progress, so uploads report no progress.
            receiveResponse(con, outStream);
        } finally {
            releaseConnection(con);
        }
    }

    public byte[] uploadForData(String url, WebFormData webFormData) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            uploadForStream(url, webFormData, stream);
            return stream.toByteArray();
        } finally {
            CoderHelper.close(stream);
        }
    }

    public String uploadForString(String url, WebFormData webFormData) throws IOException {
        byte[] data = uploadForData(url, webFormData);
        return new String(data, getEncoding());
    }

    public void uploadForFile(String url, WebFormData webFormData, File file) throws IOException {
        OutputStream stream = new FileOutputStream(file);
        try {
            uploadForStream(url, webFormData, stream);
        } finally {
            CoderHelper.close(stream);
        }
    }

    private HttpURLConnection getRequestObject(String url) throws IOException {
        return getRequestObject(url, null);
    }

    private HttpURLConnection getRequestObject(String url, CookieStore defaultCookieStore) throws IOException {
        URL u = new URL(url);
        // Goes through the configured proxy when one is set, otherwise directly.
        HttpURLConnection con = (HttpURLConnection) (mProxy != null ? u.openConnection(mProxy) : u.openConnection());
        for (Map.Entry<String, String> pair : mHeaders.entrySet()) {
            con.setRequestProperty(pair.getKey(), pair.getValue());
        }
        con.setConnectTimeout(mTimeout);
        if (getReferer() != null) {
            con.setRequestProperty("Referer", getReferer());
        }
        con.setRequestProperty("User-Agent", getUserAgent());
        // Cookies must be attached here, before sendRequest connects, because request properties
        // cannot be changed after connecting.
        onSendingCookies(con, defaultCookieStore);
        return con;
    }

    private void sendRequest(HttpURLConnection con, WebFormData formData, String postContentType) throws IOException {
        if (formData != null) {
            // A null postContentType falls back to the form's own type, either multipart with its
            // boundary or urlencoded.
            if (postContentType == null) {
                postContentType = formData.getContentType();
            }
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", postContentType);
            con.setUseCaches(false);
            con.setDoOutput(true);
            // Zero asks for the default chunk length, so the body is streamed rather than buffered
            // to compute Content-Length. This must be set before getOutputStream.
            con.setChunkedStreamingMode(0);
            OutputStream sendStream = con.getOutputStream();
            try {
                formData.writeToStream(sendStream);
            } finally {
                CoderHelper.close(sendStream);
            }
        }
        // For a GET, this opens the connection; for a POST, getOutputStream has already connected
        // it.
        con.connect();
    }

    private void receiveResponse(HttpURLConnection con, Object outStream) throws IOException {
        receiveResponse(con, outStream, null);
    }

    private void receiveResponse(HttpURLConnection con, Object outStream, IProgressChanged progressChanged) throws IOException {
        InputStream iStream = con.getInputStream();
        try {
            OutputStream oStream = null;
            StringBuilder stringBuf = null;
            // outStream is typed as Object so one method can write either raw bytes to an
            // OutputStream or decoded text to a StringBuilder. Any other type throws before
            // anything is read.
            if (outStream instanceof OutputStream) {
                oStream = (OutputStream) outStream;
            } else if (outStream instanceof StringBuilder) {
                stringBuf = (StringBuilder) outStream;
            } else {
                throw new InvalidParameterException("outStream type error");
            }
            if (stringBuf != null) {//output for String
                BufferedReader rd = null;
                String encoding = getResponseEncoding(con);
                try {
                    // Decodes with the charset from Content-Type. readLine drops line terminators,
                    // so the appended text has its lines joined with no separators.
                    rd = new BufferedReader(new InputStreamReader(iStream, encoding));
                    String line;
                    while ((line = rd.readLine()) != null) {
                        stringBuf.append(line);
                    }
                } finally {
                    CoderHelper.close(rd);
                }
            } else {//output for Stream
                int nBytesRead;
                int maxsize = con.getContentLength();
                if (progressChanged != null) {
                    // Progress is reported as a percentage when Content-Length is known; -1 tells
                    // the listener that the total is unknown.
                    progressChanged.onMaxValue(maxsize > 0 ? 100 : -1);
                }
                byte buf[] = new byte[1024 * 4];
                int alreadyReadBytes = 0;
                int progress = 0;
                while ((nBytesRead = iStream.read(buf)) > 0) {//注意-1
                    oStream.write(buf, 0, nBytesRead);
                    if (maxsize > 0) {
                        alreadyReadBytes += nBytesRead;
                        // For example, with a 10000-byte body read in 4096-byte chunks, prog is
                        // 40, then 81, then 100. The listener is called only when the
                        // whole-percent value changes.
                        int prog = (int) ((alreadyReadBytes / (double) maxsize) * 100);
                        if (progressChanged != null) {
                            if (prog != progress) {
                                progress = prog;
                                progressChanged.onValueChanged(progress);
                            }
                        }
                    }
                }
            }
            // Read after the body has been consumed, so a status that makes getInputStream throw
            // never reaches these fields.
            this.mStatusCode = con.getResponseCode();
            this.mResponseUri = con.getURL().toString();
            //get cookie
            List<String> cookies = null;
            List<String> cookies2 = null;
            // Header names are compared with exact case. The null key is the status line and is
            // skipped. The scan stops early once both cookie headers have been found.
            Iterator<Map.Entry<String, List<String>>> it = con.getHeaderFields().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> pair = it.next();
                String key = pair.getKey();
                if (key == null) {
                    continue;
                }
                if (key.equals("Set-Cookie")) {
                    cookies = pair.getValue();
                } else if (key.equals("Set-Cookie2")) {
                    cookies2 = pair.getValue();
                }
                if (cookies != null && cookies2 != null) {
                    break;
                }
            }
            try {
                // A URL that cannot become a URI only prints a stack trace, and that response's
                // cookies are not stored.
                onReceiveCookies(con.getURL().toURI(), cookies, cookies2);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } finally {
            CoderHelper.close(iStream);
        }
    }

    private void onSendingCookies(HttpURLConnection con) throws IOException {
        onSendingCookies(con, null);
    }

    private void onSendingCookies(HttpURLConnection con, CookieStore defaultCookieStore) throws IOException {
        StringBuilder cookieStrs = new StringBuilder();
        URI uri;
        try {
            uri = con.getURL().toURI();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        List<HttpCookie> cookies = null;
        // Locks on the manager so that reads here do not interleave with onReceiveCookies adding
        // to the same store.
        synchronized (mCookieMgr) {
            cookies = mCookieMgr.getCookieStore().get(uri);
        }
        // Uses the client's cookies for this URI when there are any. Otherwise it uses every
        // cookie in defaultCookieStore, without matching them to the URI, if a store was given.
        cookies = cookies == null || cookies.size() == 0 ? defaultCookieStore == null ? cookies : defaultCookieStore.getCookies() : cookies;
        for (HttpCookie cookie : cookies) {
            if (!cookie.hasExpired()) {
                if (cookieStrs.length() <= 0) {
                    // Expired cookies are skipped. The rest form one header such as "a=1; b=2;"
                    // with a space before every entry after the first.
                    cookieStrs.append(String.format("%s=%s;", cookie.getName(), cookie.getValue()));
                } else {
                    cookieStrs.append(String.format(" %s=%s;", cookie.getName(), cookie.getValue()));
                }
            }
        }
        if (cookieStrs.length() > 0) {
            con.setRequestProperty("Cookie", cookieStrs.toString());
        }
    }

    private void onReceiveCookies(URI uri, List<String> cookies, List<String> cookies2) {
        CookieStore store = mCookieMgr.getCookieStore();
        synchronized (mCookieMgr) {
            List<String> clist = cookies;
            // first pass handles Set-Cookie, second pass Set-Cookie2
            while (true) {
                if (clist != null) {
                    for (String cookieStr : clist) {
                        for (HttpCookie cookie : HttpCookie.parse(cookieStr)) {
                            // Cookies with no name are dropped. Missing domain and path are filled
                            // from the request URI so the store can match them on later requests.
                            if (StringHelper.isNullOrEmpty(cookie.getName())) {
                                continue;
                            }
                            if (StringHelper.isNullOrEmpty(cookie.getDomain())) {
                                cookie.setDomain(uri.getHost());
                            }
                            if (StringHelper.isNullOrEmpty(cookie.getPath())) {
                                String path = StringHelper.getLeftStringByLastChar(uri.getPath(), '/');
                                if (StringHelper.isNullOrEmpty(path)) {
                                    // Falls back to the root path when the helper returns nothing
                                    // from the request path.
                                    path = "/";
                                }
                                cookie.setPath(path);
                            }
                            store.add(uri, cookie);
                        }
                    }
                }
                if (clist == cookies2) {
                    break;
                }
                clist = cookies2;
            }
        }
    }

    private String getResponseEncoding(HttpURLConnection connection) {
        String contentType = connection.getContentType();
        // The client encoding is kept when there is no Content-Type header or it carries no
        // charset parameter.
        String charset = mEncoding;//default encoding
        if (contentType != null) {
            //content-type: text/html;charset=GBK
            String type = contentType;
            Matcher m = mPatternCharset.matcher(type);
            if (m.find()) {
                charset = m.group().trim();
            }
        }
        return charset;
    }
}
