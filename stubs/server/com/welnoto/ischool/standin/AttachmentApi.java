// Stand-in for the school's attachment server: /attachment/put keeps uploads in memory, /attachment/get serves them.
package com.welnoto.ischool.standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class AttachmentApi implements ApiServer.Handler {
    private static final String PUT = "/attachment/put/";
    private static final String GET = "/attachment/get/";
    private final ApiServer mServer;
    private final State mState;

    AttachmentApi(ApiServer server) {
        mServer = server;
        mState = server.state;
        server.routePrefix(this, PUT);
        server.routePrefix(this, GET);
    }

    @Override
    public JSONObject handle(ApiServer.Request req) throws Exception {
        if (req.path.startsWith(GET)) {
            // The 52-character id, then maybe the size or format that AttachHelper appends: same bytes.
            ApiServer.Part file = mState.attachments.get(req.path.substring(GET.length()).split("/")[0]);
            if (file == null) {
                req.send(404, "text/plain", "no attachment".getBytes(StandardCharsets.UTF_8));
            } else {
                req.send(200, file.contentType, file.data);
            }
            return null;
        }
        req.uid();
        // PUT{module}/{type}/{uid}
        String[] where = req.path.substring(PUT.length()).split("/");
        JSONArray data = new JSONArray();
        for (ApiServer.Part file : req.files) {
            if (file.data.length == 0) {
                data.put(item("", false, "", file, where, "文件为空"));
                continue;
            }
            String id = put(mState, file);
            data.put(item(url(mServer, id), true, id, file, where, ""));
        }
        return new JSONObject().put("ret", "OK").put("data", data);
    }

    /**
     * Keeps the file under a new id of 52 characters ending in "..", the form AttachHelper reads.
     */
    static String put(State state, ApiServer.Part file) {
        String id = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 50) + "..";
        state.attachments.put(id, file);
        return id;
    }

    static String url(ApiServer server, String id) {
        return server.getBaseUrl() + GET + id;
    }

    /**
     * One uploaded file: [url, success, attachment info (JSON text, posted back by the app), id, file name, size,
     * content type, module, error message].
     */
    private static JSONArray item(String url, boolean success, String id, ApiServer.Part file, String[] where,
            String error) throws Exception {
        JSONObject info = new JSONObject().put("id", id).put("url", url).put("name", file.fileName)
                .put("size", file.data.length).put("contentType", file.contentType)
                .put("type", where.length > 1 ? where[1] : "");
        return new JSONArray().put(url).put(success).put(info.toString()).put(id).put(file.fileName)
                .put(file.data.length).put(file.contentType).put(where[0]).put(error);
    }
}
