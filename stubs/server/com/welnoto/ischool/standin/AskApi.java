// Stand-in for the school server's Q&A endpoints: categories, question lists, asking, answering, following,
// forwarding (a post in the class circle), deleting.
package com.welnoto.ischool.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AskApi implements ApiServer.Handler {
    private final ApiServer mServer;
    private final State mState;
    private long mLastId = 10000;

    AskApi(ApiServer server) {
        mServer = server;
        mState = server.state;
        server.route(this, "/mapi_asks/getAsksCategoryList", "/mapi_asks/getQuestionList", "/mapi_asks/getMyQuestionList",
                "/mapi_asks/createQuestion", "/mapi_asks/getQuestionInfo", "/mapi_asks/getQuestionAnswerList",
                "/mapi_asks/answerQuestion", "/mapi_asks/followQuestion", "/mapi_asks/forwardQuestion",
                "/mapi_asks/deleteQuestion");
    }

    @Override
    public JSONObject handle(ApiServer.Request req) throws Exception {
        long uid = req.uid();
        if (req.path.equals("/mapi_asks/getAsksCategoryList")) {
            return ApiServer.ok().put("list", mState.askCategories);
        } else if (req.path.equals("/mapi_asks/getQuestionList")) {
            return questionList(req, uid);
        } else if (req.path.equals("/mapi_asks/getMyQuestionList")) {
            return myQuestionList(req, uid);
        } else if (req.path.equals("/mapi_asks/createQuestion")) {
            return createQuestion(req, uid);
        }
        JSONObject question = question(req.longParam(req.params.containsKey("id") ? "id" : "questionId"));
        if (question == null) {
            return ApiServer.reply(1, "问题不存在");
        }
        long sender = question.getLong("sender");
        switch (req.path) {
            case "/mapi_asks/getQuestionInfo":
                return ApiServer.ok(show(question, uid));
            case "/mapi_asks/getQuestionAnswerList": {
                List<JSONObject> answers = list(question.getJSONArray("answers"));
                JSONArray page = new JSONArray();
                for (JSONObject answer : State.pageOf(answers, req.intParam("pageIndex"), req.intParam("pageSize"))) {
                    page.put(new JSONObject().put("content", answer.getString("content")).put("time", answer.getLong("time"))
                            .put("sender", mState.publicUser(answer.getLong("sender")))
                            .put("replyUser", mState.publicUser(answer.getLong("replyUid"))));
                }
                return ApiServer.ok().put("answers", page).put("totalPageCount", State.pageCount(answers.size(), req.intParam("pageSize")));
            }
            case "/mapi_asks/answerQuestion": {
                String content = req.param("content");
                if (content == null || content.trim().isEmpty()) {
                    return ApiServer.reply(1, "回答内容不能为空");
                }
                if (sender == uid && req.longParam("replyUid") == 0) {
                    return ApiServer.reply(1, "不能回答自己的问题");
                }
                question.getJSONArray("answers").put(new JSONObject().put("sender", uid).put("replyUid", req.longParam("replyUid"))
                        .put("content", content).put("time", System.currentTimeMillis() / 1000));
                return ApiServer.ok();
            }
            case "/mapi_asks/followQuestion":
                return join(question.getJSONArray("followers"), sender, uid, "关注");
            case "/mapi_asks/forwardQuestion": {
                if (mState.group(req.longParam("forwardGid")) == null) {
                    return ApiServer.reply(1, "班级不存在");
                }
                JSONObject reply = join(question.getJSONArray("forwarders"), sender, uid, "同问");
                return reply.getInt("resultCode") != 0 ? reply : reply.put("topicid", forwardTopic(req, uid, question));
            }
            default: // "/mapi_asks/deleteQuestion"
                if (sender != uid) {
                    return ApiServer.reply(1, "只能删除自己的问题");
                }
                mState.questions.remove(question);
                return ApiServer.ok();
        }
    }

    /**
     * The questions visible in a class (asked in it, or to all classes with -1), in one category
     * unless categoryId is -1; sorted by answers, follows or same-questions for hotType 1 to 3,
     * else by time: newest first, oldest first for timeType 2, shuffled for 3.
     */
    private JSONObject questionList(ApiServer.Request req, long uid) throws Exception {
        String classid = req.param("classid");
        int categoryId = req.intParam("categoryId");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject question : mState.questions) {
            List<String> groupIds = Arrays.asList(question.getString("groupIds").split(","));
            if ((groupIds.contains(classid) || groupIds.contains("-1"))
                    && (categoryId == -1 || question.getInt("categoryId") == categoryId)) {
                list.add(question);
            }
        }
        final int hotType = req.intParam("hotType");
        final int timeType = req.intParam("timeType");
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                String key = hotType == 1 ? "answers" : hotType == 2 ? "followers" : hotType == 3 ? "forwarders" : null;
                if (key != null) {
                    return b.optJSONArray(key).length() - a.optJSONArray(key).length();
                }
                int order = Long.compare(b.optLong("time"), a.optLong("time"));
                return timeType == 2 ? -order : order;
            }
        });
        if (hotType == -1 && timeType == 3) {
            Collections.shuffle(list);
        }
        return page(list, req, uid);
    }

    /**
     * The user's questions (recordType 1), followed questions (3) or answered questions (4), newest first.
     */
    private JSONObject myQuestionList(ApiServer.Request req, long uid) throws Exception {
        int recordType = req.intParam("recordType");
        List<JSONObject> list = new ArrayList<>();
        for (int i = mState.questions.size() - 1; i >= 0; i--) {
            JSONObject question = mState.questions.get(i);
            boolean answered = false;
            for (JSONObject answer : list(question.getJSONArray("answers"))) {
                answered |= answer.getLong("sender") == uid;
            }
            if (recordType == 1 && question.getLong("sender") == uid
                    || recordType == 3 && State.contains(question.getJSONArray("followers"), uid)
                    || recordType == 4 && answered) {
                list.add(question);
            }
        }
        return page(list, req, uid);
    }

    /**
     * Asks in the classes of groupIds; the attachments whose info AttachmentApi gave (posted back
     * as rawInfo) become image urls.
     */
    private JSONObject createQuestion(ApiServer.Request req, long uid) throws Exception {
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) {
            return ApiServer.reply(1, "问题内容不能为空");
        }
        JSONArray attachs = new JSONArray();
        String attach = req.param("attach");
        for (String info : attach == null || attach.isEmpty() ? new String[0] : attach.split("\\*\\*\\*")) {
            String id = new JSONObject(info).getString("id");
            if (!mState.attachments.containsKey(id)) {
                return ApiServer.reply(1, "图片不存在");
            }
            attachs.put(mServer.getBaseUrl() + "/attachment/get/" + id);
        }
        JSONObject question = new JSONObject().put("id", ++mLastId).put("sender", uid).put("groupIds", req.param("groupIds"))
                .put("categoryId", req.intParam("categoryId")).put("title", content).put("attachs", attachs)
                .put("time", System.currentTimeMillis() / 1000).put("followers", new JSONArray())
                .put("forwarders", new JSONArray()).put("answers", new JSONArray());
        mState.questions.add(question);
        return ApiServer.ok().put("id", question.getLong("id"));
    }

    /**
     * The forwarded question as a post of the user's in the class circle: the message, then the question.
     */
    private long forwardTopic(ApiServer.Request req, long uid, JSONObject question) throws Exception {
        JSONObject attach = new JSONObject().put("images", new JSONArray()).put("audios", new JSONArray())
                .put("videos", new JSONArray());
        mState.topics.add(new JSONObject().put("id", ++mState.lastId).put("author", uid)
                .put("groups", new JSONArray().put(req.longParam("forwardGid"))).put("topicType", 4)
                .put("content", req.param("forwardMsg") + "\n" + question.getString("title"))
                .put("receivers", new JSONObject()).put("attach", attach).put("createTs", System.currentTimeMillis())
                .put("praises", new JSONArray()).put("comments", new JSONArray()));
        return mState.lastId;
    }

    /**
     * Adds the user to a question's followers or forwarders, once, and never the asker.
     */
    private static JSONObject join(JSONArray users, long sender, long uid, String action) {
        if (sender == uid) {
            return ApiServer.reply(1, "不能" + action + "自己的问题");
        }
        if (State.contains(users, uid)) {
            return ApiServer.reply(1, "已经" + action + "过了");
        }
        users.put(uid);
        return ApiServer.ok();
    }

    private JSONObject page(List<JSONObject> list, ApiServer.Request req, long uid) throws Exception {
        JSONArray page = new JSONArray();
        for (JSONObject question : State.pageOf(list, req.intParam("pageIndex"), req.intParam("pageSize"))) {
            page.put(show(question, uid));
        }
        return ApiServer.ok().put("questions", page).put("totalPageCount", State.pageCount(list.size(), req.intParam("pageSize")));
    }

    /**
     * The question as the app's Question reads it, with the counts and the user's own flags.
     */
    private JSONObject show(JSONObject question, long uid) throws Exception {
        JSONArray followers = question.getJSONArray("followers");
        JSONArray forwarders = question.getJSONArray("forwarders");
        return new JSONObject().put("id", question.getLong("id")).put("title", question.getString("title"))
                .put("time", question.getLong("time")).put("sender", mState.publicUser(question.getLong("sender")))
                .put("attachs", question.getJSONArray("attachs")).put("answerCount", question.getJSONArray("answers").length())
                .put("followCount", followers.length()).put("forwardCount", forwarders.length())
                .put("isFollowed", State.contains(followers, uid)).put("isForward", State.contains(forwarders, uid));
    }

    private JSONObject question(long id) {
        for (JSONObject question : mState.questions) {
            if (question.optLong("id") == id) {
                return question;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }
}
