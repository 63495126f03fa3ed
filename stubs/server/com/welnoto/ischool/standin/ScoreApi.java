// Stand-in for the school server's score endpoints: score reports and their scores, sending scores to pupils, a class's pupils.
package com.welnoto.ischool.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ScoreApi implements ApiServer.Handler {
    private final State mState;
    private long mLastId = 10000;

    ScoreApi(ApiServer server) {
        mState = server.state;
        server.route(this, "/mapi_score/getReportList", "/mapi_score/ceReport", "/mapi_score/getReportDetail",
                "/mapi_score/setScoreOfReport", "/mapi_score/getCommentTemplateList", "/mapi_score/sendScore",
                "/mapi_score/getStudentScoreMsgList", "/mapi/getGroupStudent");
    }

    @Override
    public JSONObject handle(ApiServer.Request req) throws Exception {
        long uid = req.uid();
        switch (req.path) {
            case "/mapi_score/getReportList":
                return reportList(req, uid);
            case "/mapi_score/ceReport":
                return createReport(req, uid);
            case "/mapi_score/getReportDetail": {
                JSONObject report = report(req.longParam("id"));
                return report == null ? ApiServer.reply(1, "成绩单不存在") : ApiServer.ok(detail(report));
            }
            case "/mapi_score/setScoreOfReport":
                return setScores(req, uid);
            case "/mapi_score/getCommentTemplateList": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < mState.commentTemplates.length(); i++) {
                    list.put(new JSONObject().put("content", mState.commentTemplates.getString(i)));
                }
                return ApiServer.ok().put("list", list);
            }
            case "/mapi_score/sendScore":
                return sendScore(req, uid);
            case "/mapi_score/getStudentScoreMsgList":
                return scoreMessages(req);
            default: // "/mapi/getGroupStudent"
                return groupStudents(req.param("gids"));
        }
    }

    /**
     * A class's reports, newest exam first (oldest first for filterSType 2, the last 30 days for 3),
     * filtered by subject and exam type when they are not 0.
     */
    private JSONObject reportList(ApiServer.Request req, long uid) throws Exception {
        long groupId = req.longParam("groupId");
        if (!teaches(groupId, uid)) {
            return ApiServer.reply(1, "不是本班老师");
        }
        int courseType = req.intParam("courseType");
        int testType = req.intParam("testType");
        final int filter = req.intParam("filterSType");
        long monthAgo = System.currentTimeMillis() / 1000 - 30 * 86400L;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject report : mState.reports) {
            if (report.getLong("groupId") == groupId
                    && (courseType == 0 || report.getInt("courseType") == courseType)
                    && (testType == 0 || report.getInt("testType") == testType)
                    && (filter != 3 || report.getLong("date") >= monthAgo)) {
                list.add(report);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int order = Long.compare(b.optLong("date"), a.optLong("date"));
                return filter == 2 ? -order : order;
            }
        });
        JSONArray page = new JSONArray();
        for (JSONObject report : State.pageOf(list, req.intParam("pageIndex"), req.intParam("pageSize"))) {
            page.put(detail(report));
        }
        return ApiServer.ok().put("scoreReports", page).put("totalRecordCount", list.size());
    }

    private JSONObject createReport(ApiServer.Request req, long uid) throws Exception {
        long groupId = req.longParam("groupId");
        String name = req.param("name");
        if (!teaches(groupId, uid)) {
            return ApiServer.reply(1, "不是本班老师，不能发布成绩");
        }
        if (name == null || name.trim().isEmpty() || req.intParam("maxScore") <= 0) {
            return ApiServer.reply(1, "考试信息不完整");
        }
        JSONObject report = new JSONObject().put("id", ++mLastId).put("groupId", groupId).put("owner", uid)
                .put("name", name).put("maxScore", req.intParam("maxScore")).put("date", req.longParam("date"))
                .put("courseType", req.intParam("courseType")).put("testType", req.intParam("testType"))
                .put("levelDef", new JSONArray(req.param("levelDef")))
                .put("joinAnaly", req.params.containsKey("joinAnaly") ? req.param("joinAnaly") : "")
                .put("createTs", System.currentTimeMillis() / 1000).put("scores", new JSONObject());
        mState.reports.add(report);
        return ApiServer.ok().put("id", report.getLong("id"));
    }

    /**
     * Sets the given pupils' scores (Score objects as the app's Gson writes them); -1 is absent.
     */
    private JSONObject setScores(ApiServer.Request req, long uid) throws Exception {
        JSONObject report = report(req.longParam("reportId"));
        if (report == null) {
            return ApiServer.reply(1, "成绩单不存在");
        }
        if (!teaches(report.getLong("groupId"), uid)) {
            return ApiServer.reply(1, "不是本班老师");
        }
        JSONArray pupils = mState.group(report.getLong("groupId")).getJSONArray("pupils");
        JSONArray scores = new JSONArray(req.param("scores"));
        for (int i = 0; i < scores.length(); i++) {
            double score = scores.getJSONObject(i).getDouble("score");
            if (!State.contains(pupils, scores.getJSONObject(i).getLong("uid"))) {
                return ApiServer.reply(1, "学生不在本班");
            }
            if (score > report.getInt("maxScore") || (score < 0 && score != -1)) {
                return ApiServer.reply(1, "分数不正确");
            }
        }
        for (int i = 0; i < scores.length(); i++) {
            report.getJSONObject("scores").put(scores.getJSONObject(i).getString("uid"), scores.getJSONObject(i).getDouble("score"));
        }
        return ApiServer.ok();
    }

    private JSONObject sendScore(ApiServer.Request req, long uid) throws Exception {
        JSONObject report = report(req.longParam("reportId"));
        String uids = req.param("uids");
        if (report == null) {
            return ApiServer.reply(1, "成绩单不存在");
        }
        if (uids == null || uids.isEmpty()) {
            return ApiServer.reply(1, "请选择接收的学生");
        }
        for (String pupil : uids.split(",")) {
            mState.scoreMessages.add(new JSONObject().put("reportId", report.getLong("id")).put("uid", Long.parseLong(pupil))
                    .put("teacher", uid).put("sendType", req.intParam("sendType"))
                    .put("comment", req.params.containsKey("comment") ? req.param("comment") : "")
                    .put("ts", System.currentTimeMillis() / 1000));
        }
        return ApiServer.ok();
    }

    /**
     * A pupil's score messages, newest first, each with the report's current score.
     */
    private JSONObject scoreMessages(ApiServer.Request req) throws Exception {
        long pupil = req.longParam("uid");
        List<JSONObject> list = new ArrayList<>();
        for (int i = mState.scoreMessages.size() - 1; i >= 0; i--) {
            if (mState.scoreMessages.get(i).getLong("uid") == pupil) {
                list.add(mState.scoreMessages.get(i));
            }
        }
        JSONArray page = new JSONArray();
        for (JSONObject msg : State.pageOf(list, req.intParam("pageIndex"), req.intParam("pageSize"))) {
            JSONObject report = report(msg.getLong("reportId"));
            page.put(new JSONObject().put("reportId", report.getLong("id")).put("name", report.getString("name"))
                    .put("courseType", report.getInt("courseType")).put("maxScore", report.getInt("maxScore"))
                    .put("score", report.getJSONObject("scores").optDouble(pupil + "", -1))
                    .put("comment", msg.getString("comment")).put("ts", msg.getLong("ts"))
                    .put("teacher", mState.publicUser(msg.getLong("teacher"))));
        }
        return ApiServer.ok().put("studentScoreMsgs", page).put("totalRecordCount", list.size());
    }

    /**
     * Pupils of each class in gids, keyed by class id and then by uid.
     */
    private JSONObject groupStudents(String gids) throws Exception {
        JSONObject list = new JSONObject();
        for (String gid : gids.split(",")) {
            JSONObject group = mState.group(Long.parseLong(gid));
            JSONObject students = new JSONObject();
            for (int i = 0; group != null && i < group.getJSONArray("pupils").length(); i++) {
                JSONObject pupil = mState.users.get(group.getJSONArray("pupils").getLong(i));
                students.put(pupil.getString("uid"), new JSONObject().put("uname", pupil.getString("userName"))
                        .put("avatar", pupil.optString("icon")));
            }
            list.put(gid, students);
        }
        return ApiServer.ok().put("list", list);
    }

    /**
     * The report as ScoreReport reads it: the basic info nested in reportInfo and a score (-1 when
     * none) for every pupil of the class.
     */
    private JSONObject detail(JSONObject report) throws Exception {
        JSONObject info = new JSONObject();
        for (String key : new String[]{"id", "name", "maxScore", "date", "courseType", "testType", "levelDef", "joinAnaly"}) {
            info.put(key, report.get(key));
        }
        JSONArray pupils = mState.group(report.getLong("groupId")).getJSONArray("pupils");
        JSONArray scores = new JSONArray();
        for (int i = 0; i < pupils.length(); i++) {
            scores.put(new JSONObject().put("uid", pupils.getLong(i)).put("student", mState.publicUser(pupils.getLong(i)))
                    .put("score", report.getJSONObject("scores").optDouble(pupils.getString(i), -1)));
        }
        return new JSONObject().put("id", report.getLong("id")).put("reportInfo", info).put("scores", scores)
                .put("createTs", report.getLong("createTs")).put("ownerUser", mState.publicUser(report.getLong("owner")));
    }

    private JSONObject report(long id) {
        for (JSONObject report : mState.reports) {
            if (report.optLong("id") == id) {
                return report;
            }
        }
        return null;
    }

    private boolean teaches(long groupId, long uid) {
        JSONObject group = mState.group(groupId);
        return group != null && State.contains(group.optJSONArray("teachers"), uid);
    }
}
