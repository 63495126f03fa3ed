/*
 * Sends HTTP requests through Volley and hands each response body to callers as a JSONObject.
 * Subclasses call the getJsonObjectAsync overloads, which all build a JSONObjectRequest, mark it
 * cacheable and add it to the queue made from this client's HttpStack. A request uses GET or POST
 * depending on whether parameters are given. It writes the body itself for files, byte arrays,
 * maps and WebFormData, and it parses the response text as JSON. Errors go first to the caller's
 * callback. If the callback leaves an error unhandled, the client's IErrorListener gets an
 * InvalidDataException or a NetworkException on the main thread.
 */
package com.welnoto.ischool.net.volley;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.ApplicationBase;
import com.welnoto.ischool.IErrorListener;
import com.welnoto.ischool.InvalidDataException;
import com.welnoto.ischool.NetworkException;
import com.welnoto.ischool.common.CrashReportException;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.util.CoderHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieStore;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于Volley的HTTP服务客户端，返回JSONObject
 *
 */
public class HttpServiceClient {
    private static final String TAG = HttpServiceClient.class.getName();

    /**
     * The stack shared by every request of this client; the cookie and header methods below act on
     * it directly.
     */
    HttpStack mHttpClient;

    RequestQueue mQueue;

    protected HttpServiceClient() {
        this(null);
    }
    /**
     * A null stack falls back to HttpStackFactory, which gives a VolleyHttpClient with the user
     * agent and the channel header already set.
     */
    protected HttpServiceClient(HttpStack client) {
        mHttpClient = client;
        if(mHttpClient == null) {
            mHttpClient = HttpStackFactory.newInstance();
        }

        mQueue = RequestQueueFactory.newCacheRequestQueue(mHttpClient);
    }


    /**
     * Casts without checking, so the cookie methods need the stack to be a VolleyHttpClient, as
     * the default one is. setHeader and setLastModified instead do nothing for other stacks.
     */
    public CookieStore getCookieStore() {
        return ((VolleyHttpClient) mHttpClient).getCookieStore();
    }
    public void setCookieStore(CookieStore cookieStore) {
        ((VolleyHttpClient) mHttpClient).setCookieStore(cookieStore);
    }
    public void setHeader(String key, String value) {
        if(mHttpClient instanceof VolleyHttpClient) {
            ((VolleyHttpClient)mHttpClient).setHeader(key, value);
        }
    }
    public void setLastModified(String last) {
        if(mHttpClient instanceof VolleyHttpClient) {
            ((VolleyHttpClient)mHttpClient).setLastModified(last);
        }
    }
    public void clearCookieStore() {
        ((VolleyHttpClient) mHttpClient).clearCookieStore();
    }
    /**
     * 错误通知
     */
    IErrorListener mErrorListener;

    public void setErrorListener(IErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    /**
     * The call is posted to the main thread. When no listener is set, the error is dropped.
     */
    private void raiseErrorListener(final Exception ex) {
        if (mErrorListener != null) {
            ApplicationBase.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mErrorListener.onError(ex);
                }
            });

        }
    }

    /**
     * Maps a Volley error to an app exception. A ParseErrorEx means the body was not valid JSON;
     * its text, with the URL and raw body, is also sent as a crash report. Every other error
     * counts as a network failure.
     */
    private void raiseErrorListenerByVolley(VolleyError e) {
        if (e instanceof ParseErrorEx) {// 数据异常
            ParseErrorEx volleyExtension = (ParseErrorEx) e;
            String jsonString = volleyExtension.jsonString;
            CrashReport.postCatchedException(new CrashReportException(jsonString, e));
            raiseErrorListener(new InvalidDataException("接口返回无效数据", e));
        } else { // 网络异常
            String errorMsg = e.getMessage();
            // When the error carries no message, the simple class name is used instead; for
            // example, a TimeoutError without a message gives "网络错误：TimeoutError".
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = e.getClass().getSimpleName();
            }
            raiseErrorListener(new NetworkException("网络错误：" + errorMsg, e));
        }
    }

    /**
     * URL编码参数
     */
    protected String getUrlEncoderString(String str) {
        // Encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c".
        return getUrlEncoderString(str, "utf-8");
    }

    protected String getUrlEncoderString(String str, String charsetName) {
        try {
            return URLEncoder.encode(str, charsetName);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an unchecked exception, so callers need no try
            // block.
            throw new RuntimeException(e);
        }
    }

    /**
     * 异步获取JsonObject请求
     *
     * @param url        请求地址
     * @param postParams POST参数，null表示GET请求；支持Map<String,String>、File、byte[]、WebFormData
     */
    protected Request<JSONObject> getJsonObjectAsync(String url, Object postParams, IAsyncCallback<JSONObject> complete) {
        // Every request is marked cacheable whatever its method. The request is returned so the
        // caller can keep or cancel it.
        JSONObjectRequest request = new JSONObjectRequest(this, url, postParams, complete);
        request.setShouldCache(true);

        mQueue.add(request);
        return request;
    }

    /**
     * 异步获取JsonObject请求
     *
     * @param url 请求地址
     */
    protected Request<JSONObject> getJsonObjectAsync(String url, IAsyncCallback<JSONObject> complete) {
        // The cast to Object picks the general overload. A bare null would be ambiguous among the
        // typed overloads.
        return getJsonObjectAsync(url, (Object) null, complete);
    }

    /**
     * 异步获取JsonObject请求
     *
     * @param url        请求地址
     * @param postParams POST参数，k-v参数
     */
    protected Request<JSONObject> getJsonObjectAsync(String url, Map<String, String> postParams,
            IAsyncCallback<JSONObject> complete) {
        return getJsonObjectAsync(url, (Object) postParams, complete);
    }

    /**
     * 异步获取JsonObject请求
     *
     * @param url        请求地址
     * @param postParams POST参数，文件内容
     */
    protected Request<JSONObject> getJsonObjectAsync(String url, File postParams, IAsyncCallback<JSONObject> complete) {
        return getJsonObjectAsync(url, (Object) postParams, complete);
    }

    /**
     * 异步获取JsonObject请求
     *
     * @param url        请求地址
     * @param postParams POST参数，表单数据
     */
    protected Request<JSONObject> getJsonObjectAsync(String url, WebFormData postParams,
            IAsyncCallback<JSONObject> complete) {
        return getJsonObjectAsync(url, (Object) postParams, complete);
    }

    /**
     * 异步获取JsonObject请求
     *
     * @param url        请求地址
     * @param postParams POST参数，字节流
     */
    protected Request<JSONObject> getJsonObjectAsync(String url, byte[] postParams, IAsyncCallback<JSONObject> complete) {
        return getJsonObjectAsync(url, (Object) postParams, complete);
    }

    /**
     * 自定义JsonObjectRequest。增强功能：
     * 1、增加json异常日志 2、支持字节流POST提交 3、错误代理
     *
     */
    class JSONObjectRequest extends Request<JSONObject> implements IOuterWriteRequest {

        /**
         * mListener must be non-null, because deliverResponse and deliverError call it without a
         * check.
         */
        HttpServiceClient mHttpServiceClient;
        IAsyncCallback<JSONObject> mListener;
        RetryPolicy mRetryPolicy;
        private boolean mIsHijackRetry = false;
        Object mPostParams;
        String mContentType;

        public JSONObjectRequest(HttpServiceClient httpServiceClient, String url, Object postParams,
                IAsyncCallback<JSONObject> complete) {
            // Any non-null postParams makes this a POST, even one of an unsupported type.
            super(postParams != null ? Method.POST : Method.GET, url, null);

            mHttpServiceClient = httpServiceClient;
            mListener = complete;
            mPostParams = postParams;
            // Only WebFormData supplies its own content type. File and byte[] bodies are sent as
            // application/json, and a Map leaves mContentType null.
            if (postParams != null) {
                if (postParams instanceof WebFormData) {
                    mContentType = ((WebFormData) postParams).getContentType();
                } else if (postParams instanceof File || postParams instanceof byte[]) {
                    mContentType = "application/json";
                } else if (postParams instanceof Map) {
                    mPostParams = postParams;
                } else {

                    CrashReport.postCatchedException(new CrashReportException(
                            "不支持的POST参数类型：" + postParams.getClass().getName(), new RuntimeException()));
                }
            }
            commCons();

        }


        private void commCons() {
            // Sets a 120000 ms timeout and one retry. Volley's DefaultRetryPolicy grows the
            // timeout by the backoff factor on retry, so with the default factor of 1 the second
            // attempt waits 240000 ms.
            setRetryPolicy( new DefaultRetryPolicy( 120000,//超时时间
                    1,//最大重试次数
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        }


        /**
         * Only Map parameters are exposed here. Volley's getBody encodes them as a form string,
         * and writeToStream then writes that string.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Map类型的POST参数
            if (mPostParams instanceof Map<?, ?>) {
                return (Map<String, String>) mPostParams;
            } else {
                return null;
            }
        }

        @Override
        public String getBodyContentType() {
            return mContentType;
        }
        public void setBodyContentType(String ctype) {
            this.mContentType = ctype;
        }

        /**
         * Writes the POST body straight into the given stream instead of returning a byte array,
         * so a File is copied in 4 KB chunks rather than loaded whole.
         */
        @Override
        public void writeToStream(OutputStream out) {
            if (mPostParams != null) {
                if (mPostParams instanceof File) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(((File) mPostParams));
                        byte[] data = new byte[1024 * 4];
                        while (true) {
                            int r = fis.read(data);
                            if (r <= 0) {
                                break;
                            }
                            out.write(data, 0, r);
                        }
                    } catch (IOException e) {
                        CrashReport.postCatchedException(new CrashReportException(e));
                        // A read failure is reported and rethrown so the request fails. The file
                        // is closed in the finally block either way.
                        throw new RuntimeException(e);
                    } finally {
                        CoderHelper.close(fis);
                    }

                } else if (mPostParams instanceof byte[] || mPostParams instanceof Map<?, ?>) {
                    try {
                        // Unlike the File branch, errors here are reported and not rethrown.
                        out.write(mPostParams instanceof byte[] ? (byte[]) mPostParams : getBody());
                    } catch (Exception e) {
                        CrashReport.postCatchedException(new CrashReportException(e));
                    }

                } else if (mPostParams instanceof WebFormData) {
                    ((WebFormData) mPostParams).writeToStream(out);
                }
            }

        }

        @Override
        protected void deliverResponse(JSONObject response) {
            mListener.onComplete(response);
        }

        /**
         * The caller's onError may set isHandled on the ErrorInfo to keep the error away from the
         * global listener. An exception thrown by onError is printed and does not stop that
         * fallback.
         */
        @Override
        public void deliverError(VolleyError error) {
            IAsyncCallback.ErrorInfo errorInfo = new IAsyncCallback.ErrorInfo(error);
            try {
                mListener.onError(errorInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 如果错误未被处理，则引发全局错误
            if (!errorInfo.isHandled) {
                mHttpServiceClient.raiseErrorListenerByVolley(error);
            }
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            String jsonString = null;
            JSONObject result = null;
            VolleyError error = null;
            try {
                try {
                    // The charset is taken from the Content-Type header, or from Volley's default
                    // when the header names none.
                    jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    result = new JSONObject(jsonString);
                } catch (UnsupportedEncodingException e) {
                    jsonString = new String(response.data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // jsonString is set before parsing, so the ParseErrorEx carries the full raw
                    // body along with the URL.
                    error = new ParseErrorEx(String.format("url: %s \r\n json: %s", this.getUrl(), jsonString), e);
                }
            } catch (Exception ex) {
                return Response.error(new VolleyError(ex));
            }
            if (error != null) {
                return Response.error(error);
            } else {
                // Volley uses the cache headers of the response to decide how long the parsed
                // entry stays in its cache.
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));

            }
        }

    }

    /**
     * 用于在数据异常时，记录服务器返回数据
     *
     */
    public static class ParseErrorEx extends ParseError {
        /**
         * Holds the formatted "url: ... json: ..." text, not just the raw body.
         */
        public String jsonString;

        public ParseErrorEx(String jsonString, Throwable cause) {
            super(cause);
            this.jsonString = jsonString;
        }
        
        /**
         * Lets callers tell an HTML page apart from malformed JSON. It returns true whenever
         * "<html" appears anywhere in the text.
         */
        public boolean isHtml(){
            return !TextUtils.isEmpty(jsonString) && jsonString.contains("<html");
        }
    }

}
