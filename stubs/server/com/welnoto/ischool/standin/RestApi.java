// Stand-in for the school server's "me" page endpoints (profile, menu) and the TV host's study-bag list.
package com.welnoto.ischool.standin;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

class RestApi implements ApiServer.Handler {
    private static final int STUDY_PAGE_SIZE = 20;
    private final ApiServer mServer;
    private final State mState;

    RestApi(ApiServer server) {
        mServer = server;
        mState = server.state;
        server.route(this, "/mapi/profile", "/mapi/getMeMenuList", "/Mainbo/Studybag/getStudyList");
        // The study-bag files are served as attachments.
        for (int i = 0; i < mState.studyBag.length(); i++) {
            JSONObject item = mState.studyBag.optJSONObject(i);
            ApiServer.Part file = new ApiServer.Part();
            file.fileName = item.optString("title");
            file.contentType = "text/plain; charset=utf-8";
            file.data = item.optString("text").getBytes(StandardCharsets.UTF_8);
            mState.attachments.put(item.optString("id"), file);
        }
    }

    @Override
    public JSONObject handle(ApiServer.Request req) throws Exception {
        switch (req.path) {
            case "/mapi/profile":
                return ApiServer.ok(mState.publicUser(req.uid()));
            case "/mapi/getMeMenuList":
                req.uid();
                return ApiServer.ok().put("groupList", mState.meMenu);
            default: // "/Mainbo/Studybag/getStudyList"
                return studyList(req.longParam("account"), Math.max(1, req.intParam("pageNo")));
        }
    }

    /**
     * One page (1-based) of the pupil's study-bag files as LearnBagModel reads them: data.data.
     */
    private JSONObject studyList(long uid, int pageNo) throws Exception {
        JSONArray page = new JSONArray();
        int skip = (pageNo - 1) * STUDY_PAGE_SIZE;
        for (int i = 0; i < mState.studyBag.length() && page.length() < STUDY_PAGE_SIZE; i++) {
            JSONObject item = mState.studyBag.getJSONObject(i);
            if (item.getLong("uid") != uid || skip-- > 0) {
                continue;
            }
            ApiServer.Part file = mState.attachments.get(item.getString("id"));
            page.put(new JSONObject().put("title", item.getString("title")).put("send_time", item.getString("send_time"))
                    .put("size", file.data.length).put("file_url", mServer.getBaseUrl() + "/attachment/get/" + item.getString("id")));
        }
        return ApiServer.ok().put("data", new JSONObject().put("data", page));
    }
}
