package com.welnoto.ischool.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.model.AttendanceSignInModel;
import com.welnoto.ischool.model.CreateVoteResult;
import com.welnoto.ischool.model.NoviceTaskBase;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.model.QuestionAnswerList;
import com.welnoto.ischool.model.Score;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.standin.ApiServer;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Scores, attendance and Q&A through AppService against the stand-in server, as 王老师 of class 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreAttendQaServiceTest {
    private ApiServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new ApiServer();
        mServer.start();
        DeployHelper.setAPI(mServer.getBaseUrl());
        DeployHelper.setATT(mServer.getBaseUrl());
        AppService.resetInstance();
        login("13800000001", "Wang2024abc");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void scoresSetOnReportComeBackInItsDetail() {
        Reply<ApiDataResult<Long>> created = new Reply<>();
        AppService.getInstance().createScoreReportAsync(0, 1001, "期中考试", 120, new Date().getTime() / 1000, 2, 2,
                Tools.getScoreLevel(120), "", created);
        long id = created.get().data;

        List<Score> scores = new ArrayList<>();
        scores.add(new Score(301, 112.5, null, null));
        scores.add(new Score(302, -1, null, null));
        Reply<ApiResult> set = new Reply<>();
        AppService.getInstance().setScoreOfReportAsync(id, scores, true, set);
        assertEquals(0, set.get().resultCode);

        Reply<ApiDataResult<ScoreReport>> detail = new Reply<>();
        AppService.getInstance().getScoreReportDetailAsync(id, detail);
        ScoreReport report = detail.get().data;
        assertTrue(ScoreReport.isDataIntegrity(report));
        assertEquals("期中考试", report.reportInfo.name);
        assertEquals(120, report.reportInfo.maxScore);
        for (Score score : report.scores) {
            assertEquals(score.student.uid == 301 ? 112.5 : -1, score.score, 0.001);
        }
    }

    @Test
    public void questionAskedThenAnsweredShowsTheAnswerCount() {
        Reply<ApiDataResult<CreateVoteResult>> asked = new Reply<>();
        AppService.getInstance().createQuestionAsync("1001,-1", "怎样培养孩子的阅读习惯？", null, 2, asked);
        long id = asked.get().data.id;

        login("13800000002", "Li2024abc");
        Reply<ApiDataResult<NoviceTaskBase>> answered = new Reply<>();
        AppService.getInstance().answerQuestionAsync(id, "每天陪孩子读二十分钟", 0, answered);
        assertEquals(0, answered.get().resultCode);

        Reply<ApiDataResult<Question>> question = new Reply<>();
        AppService.getInstance().getQuestionDetailsAsync(id, question);
        assertEquals(1, question.get().data.answerCount);
        Reply<ApiDataResult<QuestionAnswerList>> answers = new Reply<>();
        AppService.getInstance().getQuestionAnswerListAsync(id, 0, 10, answers);
        assertEquals("李老师", answers.get().data.answers.get(0).sender.userName);
    }

    @Test
    public void attendanceOfADayReturnsOnlyThatDaysRecords() {
        String yesterday = TimeUtils.getSpecifiedDayBefore(TimeUtils.getStrDate(new Date().getTime() / 1000));
        Reply<ApiDataResult<List<AttendanceSignInModel>>> day = new Reply<>();
        AppService.getInstance().getAttendanceClassList(1001, yesterday, day);
        List<AttendanceSignInModel> records = day.get().data;
        assertEquals(2, records.size());
        for (AttendanceSignInModel record : records) {
            assertEquals(yesterday, TimeUtils.getStrDate(record.getDate()));
        }

        Reply<ApiDataResult<List<AttendanceSignInModel>>> none = new Reply<>();
        AppService.getInstance().getAttendanceClassList(1001, "2001-01-01", none);
        assertEquals(0, none.get().data.size());
    }

    private void login(String mobile, String password) {
        Reply<ApiResult> login = new Reply<>();
        AppService.getInstance().loginAsync(mobile, password, false, login);
        assertEquals(0, login.get().resultCode);
    }

    /**
     * An AppService reply, which arrives on the main looper.
     */
    private static class Reply<T> implements IAsyncCallback<T> {
        private T mResult;
        private ErrorInfo mError;
        private boolean mDone;

        @Override
        public void onComplete(T result) {
            mResult = result;
            mDone = true;
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            mError = errorInfo;
            mDone = true;
        }

        T get() {
            long end = System.currentTimeMillis() + 10000;
            while (!mDone && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            assertTrue("no reply", mDone);
            assertNull(mError);
            return mResult;
        }
    }
}
