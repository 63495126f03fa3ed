/*
 * Holds the basic data of one score report (name, full marks, date, course and test type codes,
 * grade levels) and offers static helpers around it. A score becomes a grade name either by
 * walking the report's own level list or by fixed percentage bands of the full marks. The
 * code-to-label switches, the label-to-code lookups and the filter-list builders all read the same
 * string resources through ResourceHelper. A label taken from one of the built lists maps back to
 * its code through the matching getyXxxByName method, as long as the resource texts differ from
 * one another.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.R;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonList;
import com.welnoto.ischool.util.ResourceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description 成绩单基本信息
 */
public class ScoreBasicReport implements IJsonModel, Serializable {

    /**
     * 成绩单名称
     */
    public String name;

    /**
     * 总分数
     */
    public int maxScore;

    /**
     * 成绩时间
     */
    public long date;

    /**
     * Course type codes stored in courseType; -1 stands for any other subject and shares its label
     * with every code that has no case in courseTypeToString.
     */
    public static final int COURSE_TYPE_OTHER = -1; //其他
    public static final int COURSE_TYPE_MATH = 1; //数学
    public static final int COURSE_TYPE_CHINESE = 2; //语文
    public static final int COURSE_TYPE_ENGLISH = 3; //英语
    public static final int COURSE_TYPE_HISTORY = 4; //历史
    public static final int COURSE_TYPE_GEOGRAPHY = 5; //地理
    public static final int COURSE_TYPE_POLITICS = 6; //政治
    public static final int COURSE_TYPE_SPORTS = 7; //体育
    public static final int COURSE_TYPE_THOUGHT = 8; //思想品德
    /**
     * ART is 10 and MUSIC is 9, so these two lines are out of numeric order; courseTypeToString
     * pairs ART with course_10 and MUSIC with course_9, matching their values.
     */
    public static final int COURSE_TYPE_ART = 10; //美术
    public static final int COURSE_TYPE_MUSIC = 9; //音乐
    public static final int COURSE_TYPE_INFORMATION = 11; //信息技术
    public static final int COURSE_TYPE_PHYSICS = 12; //物理
    public static final int COURSE_TYPE_CHEMISTRY = 13; //化学
    public static final int COURSE_TYPE_BIOLOGY = 14; //生物
    /**
     * 课程类型
     */
    public int courseType;

    /**
     * Test type codes stored in testType; -1 stands for any other kind of test and maps to the
     * text__1 label.
     */
    public static final int TEST_TYPE_OTHER = -1; //其他
    public static final int TEST_TYPE_MONTHLY = 1; //月考
    public static final int TEST_TYPE_MIDTERM = 2; //期中考试
    public static final int TEST_TYPE_FINAL = 3; //期末考试
    public static final int TEST_TYPE_UNIT = 4; //单元考
    public static final int TEST_TYPE_SIMULATE = 5; //模拟考试

    /**
     * 考试类型
     */
    public int testType;

    /**
     * 成绩等级定义
     */
    @JsonAlias("levelDef")
    @JsonList(itemType = ScoreLevel.class)
    public List<ScoreLevel> levels;

    /**
     * Filled as plain text by ScoreReport's JSON hook and only carried along and printed by
     * toString in this class.
     */
    public String joinAnaly;

    /**
     * One grade band from the report's levelDef array; getScoreName(double, List) reads -1 in max
     * as no upper bound and -1 in min as no lower bound.
     */
    public static class ScoreLevel implements IJsonModel, Serializable {
        public int min;
        public int max;
        public String name;
    }


    /**
     * Returns the name of the first level in list order whose band holds the score. Because the
     * first match wins, overlapping bands resolve to the earlier one: with [min 90, max -1] listed
     * before [min 80, max 90], a score of 90 gets the first level's name. A null list throws
     * NullPointerException in the loop.
     */
    public static String getScoreName(double score,List<ScoreLevel> levels){
        for (ScoreLevel level : levels) {
            if(level.max == -1){ //无上限
                if(score >= (double)level.min){
                    return level.name;
                }
            } else if(level.min == -1){ //无下限
                // With no lower bound the upper limit is exclusive, unlike the inclusive max of a
                // two-sided band: max 60 matches 59.5 but not 60.
                if(score < (double) level.max){
                    return level.name;
                }
            } else {
                // Both ends are inclusive, so bands that share a boundary, such as 80-90 and
                // 90-100, both hold 90, and the one earlier in the list wins.
                if(level.min <= score && score <= level.max){
                    return level.name;
                }
            }
        }

        // Reached for an empty list or when no band holds the score, for example 95 when the only
        // level is min 0, max 90.
        return "-";
    }

    /**
     * Fixed grading by fraction of full marks: at least 90% is A, 80% B, 70% C, 60% D, otherwise
     * F. With maxScore 150, a score of 120 is below 135 but reaches 120 (80%), so it returns B.
     */
    public static String getScoreName(int maxScore,double score){
        if(score >= (maxScore * 0.9)){
            return "A";
        }
        if(score >= (maxScore * 0.8)){
            return "B";
        }
        if(score >= (maxScore * 0.7)){
            return "C";
        }
        if(score >= (maxScore * 0.6)){
            return "D";
        }
        // For any ordinary number this branch takes every remaining score; only a NaN score fails
        // all comparisons and falls through to "-".
        if(score < (maxScore * 0.6)){
            return "F";
        }

        return "-";
    }

    /**
     * 供选择的考试时间
     */
    public static final int DATE_NONE = 0;
    /**
     * Codes for the date filter options; getyDataTypeByName returns 1 to 3 for the data_1 to
     * data_3 labels, and DATE_NONE for data_none or any unknown label.
     */
    public static final int DATE_NEW = 1;
    public static final int DATE_OLD = 2;
    public static final int DATE_MONTH = 3;

    /**
     * Maps a course code to its localized label. Codes with no case, such as 0 or 15, fall out of
     * the switch and get the course__1 label, the same one used for COURSE_TYPE_OTHER.
     */
    public static String courseTypeToString(int courseType){
        switch (courseType){
            case COURSE_TYPE_OTHER:
                return ResourceHelper.getString(R.string.course__1);
            case COURSE_TYPE_MATH:
                return ResourceHelper.getString(R.string.course_1);
            case COURSE_TYPE_CHINESE:
                return ResourceHelper.getString(R.string.course_2);
            case COURSE_TYPE_ENGLISH:
                return ResourceHelper.getString(R.string.course_3);
            case COURSE_TYPE_HISTORY:
                return ResourceHelper.getString(R.string.course_4);
            case COURSE_TYPE_GEOGRAPHY:
                return ResourceHelper.getString(R.string.course_5);
            case COURSE_TYPE_POLITICS:
                return ResourceHelper.getString(R.string.course_6);
            case COURSE_TYPE_SPORTS:
                return ResourceHelper.getString(R.string.course_7);
            case COURSE_TYPE_THOUGHT:
                return ResourceHelper.getString(R.string.course_8);
            case COURSE_TYPE_ART:
                return ResourceHelper.getString(R.string.course_10);
            case COURSE_TYPE_MUSIC:
                return ResourceHelper.getString(R.string.course_9);
            case COURSE_TYPE_INFORMATION:
                return ResourceHelper.getString(R.string.course_11);
            case COURSE_TYPE_PHYSICS:
                return ResourceHelper.getString(R.string.course_12);
            case COURSE_TYPE_CHEMISTRY:
                return ResourceHelper.getString(R.string.course_13);
            case COURSE_TYPE_BIOLOGY:
                return ResourceHelper.getString(R.string.course_14);

        }
        return ResourceHelper.getString(R.string.course__1);
    }

    /**
     * Same scheme for test types: codes 1 to 5 map to text_1 to text_5, while -1 and any code
     * without a case get the text__1 label.
     */
    public static String testTypeToString(int testType){
        switch (testType){
            case TEST_TYPE_OTHER:
                return ResourceHelper.getString(R.string.text__1);
            case TEST_TYPE_MONTHLY:
                return ResourceHelper.getString(R.string.text_1);
            case TEST_TYPE_MIDTERM:
                return ResourceHelper.getString(R.string.text_2);
            case TEST_TYPE_FINAL:
                return ResourceHelper.getString(R.string.text_3);
            case TEST_TYPE_UNIT:
                return ResourceHelper.getString(R.string.text_4);
            case TEST_TYPE_SIMULATE:
                return ResourceHelper.getString(R.string.text_5);
        }
        return ResourceHelper.getString(R.string.text__1);
    }

    /**
     * Reverse of courseTypeToString: compares name against each label in turn and returns the code
     * of the first match. The course_none label, which getTestSubjectHasNone adds as the
     * no-subject choice, gives 0, a value with no constant here. Any unmatched name gives -1, the
     * same as the course__1 label. A null name throws NullPointerException at the first equals
     * call.
     */
    public static int getyCourseTypeByName(String name) {
        if (name.equals(ResourceHelper.getString(R.string.course_none))) {
            return 0;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_1))) {
            return 1;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_2))) {
            return 2;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_3))) {
            return 3;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_4))) {
            return 4;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_5))) {
            return 5;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_6))) {
            return 6;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_7))) {
            return 7;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_8))) {
            return 8;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_9))) {
            return 9;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_10))) {
            return 10;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_11))) {
            return 11;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_12))) {
            return 12;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_13))) {
            return 13;
        }
        if (name.equals(ResourceHelper.getString(R.string.course_14))) {
            return 14;
        }
        if (name.equals(ResourceHelper.getString(R.string.course__1))) {
            return -1;
        }
        return -1;
    }

    /**
     * Same scheme for test types: text_none gives 0, text_1 to text_5 give 1 to 5, and text__1 or
     * any unknown name gives -1.
     */
    public static int getyTestTypeByName(String name) {
        if (name.equals(ResourceHelper.getString(R.string.text_none))) {
            return 0;
        }
        if (name.equals(ResourceHelper.getString(R.string.text_1))) {
            return 1;
        }
        if (name.equals(ResourceHelper.getString(R.string.text_2))) {
            return 2;
        }
        if (name.equals(ResourceHelper.getString(R.string.text_3))) {
            return 3;
        }
        if (name.equals(ResourceHelper.getString(R.string.text_4))) {
            return 4;
        }
        if (name.equals(ResourceHelper.getString(R.string.text_5))) {
            return 5;
        }
        if (name.equals(ResourceHelper.getString(R.string.text__1))) {
            return -1;
        }
        return -1;
    }

    /**
     * 供选择的考试时间
     */
    public static int getyDataTypeByName(String name) {
        // The four returns line up with DATE_NONE, DATE_NEW, DATE_OLD and DATE_MONTH in that
        // order.
        if (name.equals(ResourceHelper.getString(R.string.data_none))) {
            return 0;
        }
        if (name.equals(ResourceHelper.getString(R.string.data_1))) {
            return 1;
        }
        if (name.equals(ResourceHelper.getString(R.string.data_2))) {
            return 2;
        }
        if (name.equals(ResourceHelper.getString(R.string.data_3))) {
            return 3;
        }
        return DATE_NONE;
    }

    /**
     * 供筛选的考试科目
     */
    public static List<String> getTestSubject() {
        // Builds a new list on each call, in code order 1 to 14 with the other-subject label last.
        // The list index is therefore not the course code: index 0 holds the label for code 1, and
        // index 14 holds the label for -1.
        List<String> testSubject = new ArrayList<>();
        testSubject.add(ResourceHelper.getString(R.string.course_1));
        testSubject.add(ResourceHelper.getString(R.string.course_2));
        testSubject.add(ResourceHelper.getString(R.string.course_3));
        testSubject.add(ResourceHelper.getString(R.string.course_4));
        testSubject.add(ResourceHelper.getString(R.string.course_5));
        testSubject.add(ResourceHelper.getString(R.string.course_6));
        testSubject.add(ResourceHelper.getString(R.string.course_7));
        testSubject.add(ResourceHelper.getString(R.string.course_8));
        testSubject.add(ResourceHelper.getString(R.string.course_9));
        testSubject.add(ResourceHelper.getString(R.string.course_10));
        testSubject.add(ResourceHelper.getString(R.string.course_11));
        testSubject.add(ResourceHelper.getString(R.string.course_12));
        testSubject.add(ResourceHelper.getString(R.string.course_13));
        testSubject.add(ResourceHelper.getString(R.string.course_14));
        testSubject.add(ResourceHelper.getString(R.string.course__1));
        return testSubject;
    }

    /**
     * 供筛选的考试科目，末尾附加"无"选项
     */
    public static List<String> getTestSubjectHasNone() {
        List<String> subjectHasNone;
        subjectHasNone = getTestSubject();
        // Appending here changes no other list, because getTestSubject builds a new ArrayList on
        // each call; the none label lands at index 15.
        subjectHasNone.add(ResourceHelper.getString(R.string.course_none));
        return subjectHasNone;
    }

    /**
     * 供筛选的考试类型
     */
    public static List<String> getTestType() {
        // New list on each call with test type labels in code order 1 to 5, then the other-type
        // label at index 5.
        List<String> testType = new ArrayList<>();
        testType.add(ResourceHelper.getString(R.string.text_1));
        testType.add(ResourceHelper.getString(R.string.text_2));
        testType.add(ResourceHelper.getString(R.string.text_3));
        testType.add(ResourceHelper.getString(R.string.text_4));
        testType.add(ResourceHelper.getString(R.string.text_5));
        testType.add(ResourceHelper.getString(R.string.text__1));
        return testType;
    }

    /**
     * 供筛选的考试类型，末尾附加"无"选项
     */
    public static List<String> getTestTypeHasNone() {
        List<String> typeHasNone;
        typeHasNone = getTestType();
        // The none label lands at index 6, after the other-type label.
        typeHasNone.add(ResourceHelper.getString(R.string.text_none));
        return typeHasNone;
    }

    /**
     * Date labels in code order 1 to 3, with the data_none label always included, last at index 3.
     */
    public static List<String> getDataType() {
        List<String> dataType = new ArrayList<>();
        dataType.add(ResourceHelper.getString(R.string.data_1));
        dataType.add(ResourceHelper.getString(R.string.data_2));
        dataType.add(ResourceHelper.getString(R.string.data_3));
        dataType.add(ResourceHelper.getString(R.string.data_none));
        return dataType;
    }

    @Override
    public String toString() {
        // levels prints through ScoreLevel's inherited Object.toString, since ScoreLevel does not
        // override it.
        return "ScoreBasicReport{" +
                "name='" + name + '\'' +
                ", maxScore=" + maxScore +
                ", date=" + date +
                ", courseType=" + courseType +
                ", testType=" + testType +
                ", levels=" + levels +
                ", joinAnaly='" + joinAnaly + '\'' +
                '}';
    }
}
