/*
 * Host-side operations that a web page requests through function schemes. Each operation takes the
 * command's cmdSeq and an IAsyncComplete callback. The callback receives the FunctionResult to
 * return to the page, so an implementation can complete it after the call returns, for example
 * once another screen answers through onActivityResult. It also inherits the title bar, close and
 * video operations of IWebViewContainer.
 */
package com.welnoto.ischool.scheme;

import android.content.Intent;

import com.welnoto.ischool.common.IAsyncComplete;

import java.util.Map;

/**
 * function定义接口：ischool://function/命令名?参数 由网页发起，结果经callback回调网页
 */
public interface ISchoolFunction extends IWebViewContainer {

    /**
     * Runs script text in the hosted page.
     */
    public void execJavascript(String javascript);

    /**
     * 界面返回的结果，交给等待中的function
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void getLocate(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    public void publishTopic(String cmdSeq, String activityId, String title, String content,
                             int topicType, int shouldImg, IAsyncComplete<FunctionResult> callback);

    public void setWebViewSize(String cmdSeq, int width, int height, IAsyncComplete<FunctionResult> callback);

    public void open(String cmdSeq, String uri, IAsyncComplete<FunctionResult> callback);

    public void installApp(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback);

    /**
     * Payment parameters arrive as a string map whose keys depend on channelId.
     */
    public void submitPayOrder(String cmdSeq, int channelId, Map<String, String> channelParams,
                               IAsyncComplete<FunctionResult> callback);

    public void scanGraphicCode(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    public void getSelfInfo(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    public void shareToMM(String cmdSeq, int toType, int shareType, String text, String url, String title,
                          String desc, String imgData, IAsyncComplete<FunctionResult> callback);

    public void getDeviceId(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    public void shareToCircle(String cmdSeq, String uri, String title, String desc, String imgData, int type,
                              long id, IAsyncComplete<FunctionResult> callback);

    public void getSemesterList(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    public void getChildsImpress(String cmdSeq, int userId, String formatTime, IAsyncComplete<FunctionResult> callback);

    public void recVideo(String cmdSeq, int maxDuration, IAsyncComplete<FunctionResult> callback);

    public void capturePic(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    public void selectPic(String cmdSeq, int maxCount, IAsyncComplete<FunctionResult> callback);

    public void captureVideo(String cmdSeq, int maxDuration, IAsyncComplete<FunctionResult> callback);

    public void selectVideo(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    public void recordVoice(String cmdSeq, int type, IAsyncComplete<FunctionResult> callback);

    public void playMedia(String cmdSeq, String url, int type, String name, String platform,
                          IAsyncComplete<FunctionResult> callback);

    public void bindTv(String cmdSeq, String token, IAsyncComplete<FunctionResult> callback);

    public void chooseChild(String cmdSeq, long uid, IAsyncComplete<FunctionResult> callback);

    public void chooseGroup(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    public void getSSOToken(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    public void chooseSchool(String cmdSeq, IAsyncComplete<FunctionResult> callback);

    public void showRedpack(String cmdSeq, int channelId, int redpackId, String redpackExt,
                            IAsyncComplete<FunctionResult> callback);
}
