/*
 * Single-method callback; each implementer receives the whole ScoreReport every time update is
 * called.
 */
package com.welnoto.ischool.listener;

import com.welnoto.ischool.model.ScoreReport;

/**
 * 成绩单详情页的各个页面接收成绩单数据
 */
public interface ScoreUpdateListener {
    void update(ScoreReport report);
}
