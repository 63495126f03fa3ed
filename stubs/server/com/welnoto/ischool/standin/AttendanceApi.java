// Stand-in for the school server's attendance endpoints: a school's classes, sign-in records by day (a class's pupils,
// or the school's teachers for its manager) or month, asking for leave.
package com.welnoto.ischool.standin;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONObject;

class AttendanceApi implements ApiServer.Handler {
    /**
     * A class's id on the school side is its group id behind this prefix.
     */
    private static final String SID = "S";
    private final State mState;

    AttendanceApi(ApiServer server) {
        mState = server.state;
        server.route(this, "/ischoolsignin/getClassList", "/ischoolsignin/getClassSignin", "/ischoolsignin/getMySignin",
                "/ischoolsignin/getMemberSignin", "/ischoolsignin/askForLeave");
    }

    @Override
    public JSONObject handle(ApiServer.Request req) throws Exception {
        long uid = req.uid();
        switch (req.path) {
            case "/ischoolsignin/getClassList": {
                JSONArray list = new JSONArray();
                for (int i = 0; req.longParam("schoolid") == mState.school.getLong("gid") && i < mState.classes.size(); i++) {
                    JSONObject group = mState.classes.get(i);
                    list.put(new JSONObject().put("classid", group.getLong("groupid"))
                            .put("classsid", SID + group.getLong("groupid")).put("class_name", group.getString("cName")));
                }
                return ApiServer.ok().put("list", list);
            }
            case "/ischoolsignin/getClassSignin": {
                String sid = req.param("classSid");
                long gid = sid != null ? Long.parseLong(sid.replace(SID, "")) : req.longParam("classid");
                JSONObject group = mState.group(gid);
                if (group == null && !mState.manages(uid, gid)) {
                    return ApiServer.reply(1, "班级不存在");
                }
                long day = LocalDate.parse(req.param("date")).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                return records(group != null ? group.getJSONArray("pupils") : mState.school.getJSONArray("teachers"), day, day + 86400);
            }
            case "/ischoolsignin/getMySignin":
                return month(new JSONArray().put(uid), req.param("month"));
            case "/ischoolsignin/getMemberSignin":
                return month(new JSONArray().put(req.longParam("uid")), req.param("month"));
            default: // "/ischoolsignin/askForLeave"
                if (req.longParam("stop") <= req.longParam("start")) {
                    return ApiServer.reply(1, "销假时间要晚于请假时间");
                }
                if (req.param("Comment") == null || req.param("Comment").trim().isEmpty()) {
                    return ApiServer.reply(1, "请填写请假事由");
                }
                mState.leaves.add(new JSONObject().put("uid", uid).put("classid", req.longParam("classid"))
                        .put("start", req.longParam("start")).put("stop", req.longParam("stop"))
                        .put("type", req.intParam("type")).put("comment", req.param("Comment")));
                return ApiServer.ok();
        }
    }

    private JSONObject month(JSONArray uids, String month) throws Exception {
        YearMonth yearMonth = YearMonth.parse(month);
        return records(uids, yearMonth.atDay(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
                yearMonth.plusMonths(1).atDay(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    /**
     * The sign-ins of these people on the days from start to end, as AttendanceSignInModel reads
     * them; a leave that covers the day is the day's remark, and a pupil's mobile is a parent's.
     */
    private JSONObject records(JSONArray uids, long start, long end) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject signin : mState.signins) {
            long date = signin.getLong("date");
            if (!State.contains(uids, signin.getLong("uid")) || date < start || date >= end) {
                continue;
            }
            JSONObject user = mState.users.get(signin.getLong("uid"));
            JSONArray parents = user.optJSONArray("parents");
            String remark = signin.getString("remark");
            for (JSONObject leave : mState.leaves) {
                if (leave.getLong("uid") == user.getLong("uid") && leave.getLong("start") < date + 86400 && leave.getLong("stop") > date) {
                    remark = (leave.getInt("type") == 2 ? "病假：" : "事假：") + leave.getString("comment");
                }
            }
            list.put(new JSONObject().put("uid", user.getLong("uid")).put("uname", user.getString("userName"))
                    .put("mobile", parents == null ? user.optString("mobile") : mState.users.get(parents.getLong(0)).optString("mobile"))
                    .put("date", date).put("signin", signin.getLong("signin")).put("signout", signin.getLong("signout"))
                    .put("remark", remark));
        }
        return ApiServer.ok().put("list", list);
    }
}
