package com.welnoto.ischool.util;

import android.text.TextUtils;

import com.welnoto.ischool.model.ScoreBasicReport;

import java.util.ArrayList;
import java.util.List;

public class Tools {

    /**
     * Full address of a web page of the API server, from its path such as "/deploy/html/help".
     */
    public static String getWebViewUrl(String path) {
        // Plain concatenation: no slash is added or removed between the two parts.
        return DeployHelper.getAPI() + path;
    }

    /**
     * Joins the items with "、", e.g. ["1", "3"] gives "1、3".
     */
    public static String getListStr(List<String> list) {
        // An empty list gives "".
        return TextUtils.join("、", list);
    }

    /**
     * The levels A to F of a report with the given full score, cut at 90%, 80%, 70% and 60%. A has
     * no upper bound and F no lower bound (-1), as ScoreBasicReport.getScoreName reads them.
     */
    public static List<ScoreBasicReport.ScoreLevel> getScoreLevel(int fullScore) {
        String[] names = {"A", "B", "C", "D", "F"};
        double[] mins = {0.9, 0.8, 0.7, 0.6};
        List<ScoreBasicReport.ScoreLevel> levels = new ArrayList<>();
        int max = -1;
        // Levels come out in order A to F, from highest to lowest.
        for (int i = 0; i < names.length; i++) {
            ScoreBasicReport.ScoreLevel level = new ScoreBasicReport.ScoreLevel();
            level.name = names[i];
            level.max = max;
            // For example, fullScore 120 gives minimums of 108, 96, 84 and 72, and F gets -1. The
            // cast truncates, so 0.9 * 95 = 85.5 gives 85.
            level.min = i < mins.length ? (int) (mins[i] * fullScore) : -1;
            // Each level's max is the previous level's min, so the bands touch. Which band a
            // boundary score lands in is up to getScoreName.
            max = level.min;
            levels.add(level);
        }
        return levels;
    }
}
