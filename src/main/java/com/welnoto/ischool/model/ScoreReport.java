/*
 * Models one score report together with the owner's scores. The JSON mapper fills the plain
 * fields, and a custom hook then builds the basic report info by hand. The hook reads that info
 * from a nested reportInfo object when one is present, and otherwise from the same JSON level as
 * the scores. isDataIntegrity checks a filled report and shows a warning toast for each missing
 * part it finds.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.util.ToastyUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description 单次成绩单(附个人成绩)
 */
@JsonCustomFill
public class ScoreReport implements IJsonModel, Serializable {
    /**
     * Overwritten with reportInfo.id by the JSON hook when the info arrives nested; in the flat
     * layout it keeps the value the mapper filled.
     */
    public long id; //成绩单id

    /**
     * Skipped by the mapper and built in onAfterFillJsonModel, because the info can arrive nested
     * or flat.
     */
    @JsonIgnore
    public ScoreBasicReport reportInfo; //成绩单基本信息

    public long createTs;

    @JsonList(itemType = Score.class)
    public List<Score> scores;


    /**
     * Does nothing when reportInfo is already set, so existing info is kept. Keys missing from the
     * JSON come back as the opt defaults: 0 for numbers and an empty string for text.
     */
    private void onAfterFillJsonModel(JSONObject obj) {
        if(null == reportInfo) {
            reportInfo = new ScoreBasicReport();;
            if (obj.optJSONObject("reportInfo") != null){
                // levels stays null when levelDef is absent, which isDataIntegrity then reports as
                // incomplete.
                JSONObject reportInfoJson = obj.optJSONObject("reportInfo");
                id = reportInfoJson.optLong("id");
                reportInfo.name = reportInfoJson.optString("name");
                reportInfo.maxScore = reportInfoJson.optInt("maxScore");
                reportInfo.date = reportInfoJson.optLong("date");
                reportInfo.courseType = reportInfoJson.optInt("courseType");
                reportInfo.testType = reportInfoJson.optInt("testType");
                JSONArray levelsJson = reportInfoJson.optJSONArray("levelDef");
                if(null != levelsJson){
                    reportInfo.levels = JsonMappingManager.getModelListByJsonArray(ScoreBasicReport.ScoreLevel.class, levelsJson);
                }
                reportInfo.joinAnaly = reportInfoJson.optString("joinAnaly");
            } else {//成绩数据和成绩单数据合并在同一层
                // In this flat layout the id field is left as filled by the mapper.
                reportInfo.name = obj.optString("name");
                reportInfo.maxScore = obj.optInt("maxScore");
                reportInfo.date = obj.optLong("date");
                reportInfo.courseType = obj.optInt("courseType");
                reportInfo.testType = obj.optInt("testType");
                JSONArray levelsJson = obj.optJSONArray("levelDef");
                if(null != levelsJson){
                    reportInfo.levels = JsonMappingManager.getModelListByJsonArray(ScoreBasicReport.ScoreLevel.class, levelsJson);
                }
                reportInfo.joinAnaly = obj.optString("joinAnaly");
            }
        }
    }

    /**
     * 成绩单图片的url
     */
    public String schoolArchieveUrl;

    public UserBase ownerUser;


    /**
     * Returns true only when scores, reportInfo and its levels are all present and there are
     * exactly five levels. Missing scores only clear hasScores, so the info checks still run and
     * can show a second warning. For example, null scores with three levels shows two toasts and
     * returns false.
     */
    public static boolean isDataIntegrity(ScoreReport scoreReport){

        if(null == scoreReport){
            ToastyUtil.showWarning("成绩单信息数据不完整");
            return false;
        }

        // 分数缺失时仍继续检查基本信息
        boolean hasScores = true;
        if(null == scoreReport.scores){
            ToastyUtil.showWarning("成绩单分数信息数据不完整");
            hasScores = false;
        }

        if(null == scoreReport.reportInfo){
            ToastyUtil.showWarning("成绩单基本信息数据不完整");
            return false;
        }

        if(null == scoreReport.reportInfo.levels){
            ToastyUtil.showWarning("成绩单分数等级信息数据不完整");
            return false;
        }

        // Any level count other than five, zero included, fails.
        if(scoreReport.reportInfo.levels.size() != 5){
            ToastyUtil.showWarning("成绩单分数等级数量规定不正确");
            return false;
        }
        return hasScores;
    }

    @Override
    public String toString() {
        return "ScoreReport{" +
                "id=" + id +
                ", reportInfo=" + reportInfo +
                ", createTs=" + createTs +
                ", ownerUser=" + ownerUser +
                ", scores=" + scores +
                '}';
    }
}
