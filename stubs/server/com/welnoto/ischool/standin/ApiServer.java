// Stand-in for the school's API and attachment server (DeployHelper's API/ATT hosts), on 127.0.0.1.
package com.welnoto.ischool.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes exact paths and path prefixes to the handlers that each area registers. Handlers run one
 * at a time while holding the state's lock.
 */
public class ApiServer {
    public static final String SESSION_COOKIE = "sessionid";
    /**
     * The school's domain, which the login names and whose hosts DomainHosts answers: a name under
     * localhost, as the app's cookie store matches a cookie's domain only to host names.
     */
    public static final String DOMAIN = "school.localhost";

    public interface Handler {
        /**
         * Returns the JSON reply, or null when the handler has sent its reply itself.
         */
        JSONObject handle(Request req) throws Exception;
    }

    public final State state;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final Map<String, Handler> mPrefixRoutes = new LinkedHashMap<>();
    private HttpServer mServer;
    String imServerIp = "127.0.0.1";
    int imServerPort;

    /**
     * The IM stand-in, started with this server; the login reply points the app at it.
     */
    public final ImServer im;
    /**
     * Chat groups of the IM (gid to member uids), which the home menu links to.
     */
    final Map<String, Collection<String>> chatGroups = new ConcurrentHashMap<>();
    final ChatApi chat;

    public ApiServer() {
        state = new State();
        im = new ImServer(state.sessions, chatGroups);
        new LoginApi(this);
        new AttachmentApi(this);
        new ScoreApi(this);
        new AttendanceApi(this);
        new AskApi(this);
        new HomeApi(this);
        chat = new ChatApi(new ChatApi.Core() {
            @Override
            public void register(String path, final ChatApi.Handler handler) {
                route(new Handler() {
                    @Override
                    public JSONObject handle(Request req) throws Exception {
                        return handler.handle(req.uid(), req.params);
                    }
                }, path);
            }

            @Override
            public JSONObject user(long uid) {
                try {
                    return state.publicUser(uid);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public List<JSONObject> pupils(long groupId) {
                List<JSONObject> pupils = new ArrayList<>();
                JSONObject group = state.group(groupId);
                JSONArray uids = group != null ? group.optJSONArray("pupils") : null;
                for (int i = 0; uids != null && i < uids.length(); i++) {
                    pupils.add(user(uids.optLong(i)));
                }
                return pupils;
            }
        }, im, chatGroups);
        new RestApi(this);
        new CircleApi(this);
        new InteractiveApi(this);
        new AccountApi(this);
    }

    public void route(Handler handler, String... paths) {
        for (String path : paths) {
            mRoutes.put(path, handler);
        }
    }

    public void routePrefix(Handler handler, String prefix) {
        mPrefixRoutes.put(prefix, handler);
    }

    public void start() throws IOException, InterruptedException {
        imServerPort = im.start();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
        im.stop();
    }

    public String getBaseUrl() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public static JSONObject ok() {
        return reply(0, "");
    }

    /**
     * The given fields as a successful reply.
     */
    public static JSONObject ok(JSONObject fields) {
        return reply(fields, 0, "");
    }

    public static JSONObject reply(int resultCode, String resultMsg) {
        return reply(new JSONObject(), resultCode, resultMsg);
    }

    private static JSONObject reply(JSONObject json, int resultCode, String resultMsg) {
        try {
            return json.put("resultCode", resultCode).put("resultMsg", resultMsg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = mRoutes.get(path);
            if (handler == null) {
                for (Map.Entry<String, Handler> e : mPrefixRoutes.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        handler = e.getValue();
                        break;
                    }
                }
            }
            Request req = new Request(this, exchange);
            if (handler == null) {
                System.err.println("stand-in server: no endpoint for " + path);
                req.send(404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            int status = 200;
            JSONObject json;
            try {
                synchronized (state) {
                    json = handler.handle(req);
                }
            } catch (NotLoggedIn e) {
                status = 401;
                json = reply(401, "请先登录");
            }
            if (json != null) {
                req.send(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    static class NotLoggedIn extends RuntimeException {
    }

    public static class Part {
        public String name;
        public String fileName;
        public String contentType;
        public byte[] data;
    }

    /**
     * One request: query and form fields together in params (GET query, urlencoded POST body or
     * multipart text fields), uploaded files in files, and the body as sent.
     */
    public static class Request {
        public final HttpExchange exchange;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final List<Part> files = new ArrayList<>();
        /**
         * The raw body; a file posted on its own (setAvatar) comes as application/json.
         */
        public final byte[] body;
        private final ApiServer mServer;

        Request(ApiServer server, HttpExchange exchange) throws IOException {
            mServer = server;
            this.exchange = exchange;
            path = exchange.getRequestURI().getPath();
            parseUrlEncoded(exchange.getRequestURI().getRawQuery());
            body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()));
            } else if (body.length > 0 && (type == null || !type.startsWith("application/json"))) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public long longParam(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        }

        public int intParam(String name) {
            return (int) longParam(name);
        }

        /**
         * The session token: the session cookie, or else the suid field.
         */
        public String session() {
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                        return pair[1];
                    }
                }
            }
            return params.get("suid");
        }

        /**
         * The logged-in user; without a session the request is answered with 401.
         */
        public long uid() {
            Long uid = mServer.state.sessions.get(session());
            if (uid == null) {
                throw new NotLoggedIn();
            }
            return uid;
        }

        public void send(int status, String contentType, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }

        private void parseUrlEncoded(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int dataStart = indexOf(body, headerEnd, start) + headerEnd.length;
                String headers = new String(body, start, dataStart - start, StandardCharsets.UTF_8);
                Part part = new Part();
                part.contentType = "application/octet-stream";
                part.name = headerValue(headers, "; name=\"");
                part.fileName = headerValue(headers, "filename=\"");
                int typeAt = headers.indexOf("Content-Type:");
                if (typeAt >= 0) {
                    part.contentType = headers.substring(typeAt + "Content-Type:".length()).trim();
                }
                int dataEnd = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
                part.data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, part.data, 0, part.data.length);
                if (part.fileName != null) {
                    files.add(part);
                } else {
                    params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String headerValue(String headers, String key) {
            int at = headers.indexOf(key);
            if (at < 0) {
                return null;
            }
            at += key.length();
            return headers.substring(at, headers.indexOf('"', at));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            for (int i = from; i <= data.length - pattern.length; i++) {
                int j = 0;
                while (j < pattern.length && data[i + j] == pattern[j]) {
                    j++;
                }
                if (j == pattern.length) {
                    return i;
                }
            }
            return -1;
        }
    }
}
