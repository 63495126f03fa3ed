/*
 * Maps dropdown labels from string resources to request values by exact text match.
 */
package com.welnoto.ischool.util;

import com.welnoto.ischool.R;

/**
 * 荣誉筛选下拉框的文字与接口取值的对应
 */
public class MyHonorHelper {

    /**
     * 荣誉类型：表扬为-1，待改进为-2
     */
    public static int getHonorType(String text) {
        if (ResourceHelper.getString(R.string.honor_type2).equals(text)) {
            return -2;
        }
        // Any other text, including null, falls back to -1.
        return -1;
    }

    /**
     * 荣誉所有者：0 全部，1 学校的，2 我创建的
     */
    public static int getOwnerType(String text) {
        if (ResourceHelper.getString(R.string.honor_owner2, false).equals(text)) {
            return 1;
        }
        if (ResourceHelper.getString(R.string.honor_owner3).equals(text)) {
            return 2;
        }
        // No match, including null, gives 0.
        return 0;
    }
}
