/*
 * Runs the whiteboard's service calls. Init stores the view and a main-thread handler and must
 * come first, and InitAccess stores the keys. Each do_ method builds its JSON fields, then post
 * sends them on a new thread and hands the reply or error back on the main thread to a Reply.
 * toPage passes the raw reply to the page script, DocList adds the request id and gives the result
 * to the view, and ChoseDoc records the document. All state is static and shared by every request.
 */
package com.draremex.wislib.util;

import android.content.Context;
import android.os.Handler;

import com.draremex.wislib.view.WISView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whiteboard's requests to the WIS service. The page in WISView asks through Android_API and
 * gets the reply back in window.__onRequestResult(callbackId, reply); the view asks for the
 * document list (answered through setDocList) and for a document change. Every request carries the
 * space's access keys; a failed one is reported through the view's HTTP error event.
 */
public class JSRequest {
    private static final String API = "https://wis.draremex.example/api/";

    /**
     * These are static, so the class serves one view at a time; a second Init replaces the view
     * and the handler for every later reply.
     */
    private static WISView sView;
    private static Handler sHandler;
    private static String sSpaceId = "";
    private static String sSecret = "";

    private interface Reply {
        void onReply(String body);
    }

    public static void Init(Context context, WISView view) {
        sView = view;
        // The handler is bound to the main looper so post can deliver each reply and failure on
        // the UI thread, where the view's methods are called.
        sHandler = new Handler(context.getMainLooper());
    }

    public static void InitAccess(String spaceId, String secret) {
        // The keys are read when each request's fields are built, so a change here affects only
        // requests made afterwards.
        sSpaceId = spaceId;
        sSecret = secret;
    }

    public static void do_DocList(final int requestId, int page) {
        post("DocList", fields("page", page), new Reply() {
            @Override
            public void onReply(String body) {
                try {
                    // request_id is added to the parsed reply so the view can match it to the call
                    // that asked for it; a body that is not a JSON object is reported through the
                    // error event with the prefix DocList:.
                    sView.setDocList(new JSONObject(body).put("request_id", requestId).toString());
                } catch (JSONException e) {
                    sView.notify_HttpResponseError("DocList: " + e.getMessage());
                }
            }
        });
    }

    public static void do_ChoseDoc(String wisId, final String docId) {
        // The board's participants, this page included, learn of the new document from the
        // service over DMS; here only the change is noted for the next page event.
        post("ChoseDoc", fields("wisId", wisId, "docId", docId), new Reply() {
            @Override
            public void onReply(String body) {
                // This runs only after an HTTP 200 reply; the body is ignored, and a failed
                // request leaves the current file name unchanged.
                sView.setCurFileName(docId);
            }
        });
    }

    public static void do_PageInfo(String docId, int page, String wisId, String callbackId) {
        post("PageInfo", fields("docId", docId, "page", page, "wisId", wisId), toPage(callbackId));
    }

    public static void do_History(String wisId, String callbackId) {
        post("History", fields("wisId", wisId), toPage(callbackId));
    }

    public static void do_DocInfo(String docId, String callbackId) {
        post("DocInfo", fields("docId", docId), toPage(callbackId));
    }

    public static void do_WisInfo(String wisId, String callbackId) {
        post("WisInfo", fields("wisId", wisId), toPage(callbackId));
    }

    public static void do_SyncDraw(String wisId, String content, String callbackId) {
        post("SyncDraw", fields("wisId", wisId, "content", content), toPage(callbackId));
    }

    public static void do_SyncPage(String wisId, int page, String callbackId) {
        post("SyncPage", fields("wisId", wisId, "page", page), toPage(callbackId));
    }

    /**
     * The access keys and the given name, value pairs.
     */
    private static JSONObject fields(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            json.put("spaceId", sSpaceId).put("secret", sSecret);
            // Arguments come as a name followed by its value, so an odd count throws
            // ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException. A
            // repeated name keeps its last value, and a pair named spaceId or secret overwrites
            // that key. Example: fields("page", 2) gives spaceId, secret and page 2.
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException, for example from a null name, becomes an unchecked exception thrown
            // from the calling do_ method before any thread starts.
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static Reply toPage(final String callbackId) {
        return new Reply() {
            @Override
            public void onReply(String body) {
                // JSONObject.quote turns both strings into quoted, escaped JavaScript literals, so
                // quotes or line breaks in the reply cannot break the script. A body {"a":1}
                // arrives as the string "{\"a\":1}", which the page must parse itself.
                sView.evaluateJavascript("javascript:window.__onRequestResult(" + JSONObject.quote(callbackId)
                        + "," + JSONObject.quote(body) + ")", null);
            }
        };
    }

    /**
     * Posts the fields as JSON on a worker thread; the reply or the failure is handled on the main
     * thread.
     */
    private static void post(final String action, final JSONObject fields, final Reply reply) {
        // Each request gets its own thread, so replies can come back in a different order from the
        // calls.
        new Thread() {
            @Override
            public void run() {
                String body = null;
                String error;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(API + action).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(fields.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    int code = conn.getResponseCode();
                    // Only 200 counts as success. Any other code, for example 404, skips reading
                    // the body and gives a message such as PageInfo: HTTP 404.
                    error = code == HttpURLConnection.HTTP_OK ? null : action + ": HTTP " + code;
                    if (error == null) {
                        body = read(conn.getInputStream());
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    // Connection, write and read failures become the action name followed by the
                    // exception's text.
                    error = action + ": " + e;
                }
                // These are copied to final locals because the Runnable captures them; body stays
                // null whenever error is set.
                final String result = body;
                final String failure = error;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            reply.onReply(result);
                        } else {
                            sView.notify_HttpResponseError(failure);
                        }
                    }
                });
            }
        }.start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        // The whole reply is buffered before it is decoded as UTF-8, so a multi-byte character
        // split across two 4096-byte chunks still decodes correctly.
        return buffer.toString("UTF-8");
    }
}
