/*
 * Operations that a screen hosting a web page exposes to scheme commands. Each takes the command's
 * cmdSeq, and every operation except close also takes a callback that receives a FunctionResult.
 */
package com.welnoto.ischool.scheme;

import com.welnoto.ischool.common.IAsyncComplete;

/**
 * 承载网页的界面：网页通过协议控制标题栏、关闭页面、播放视频
 */
public interface IWebViewContainer {

    public void setTitleBarVisible(String cmdSeq, Boolean isVisible, IAsyncComplete<FunctionResult> callback);

    /**
     * 同时显示或隐藏状态栏
     */
    public void setTitleBarVisibleV2(String cmdSeq, Boolean isVisible, IAsyncComplete<FunctionResult> callback);

    public void setTitleBarText(String cmdSeq, String title, IAsyncComplete<FunctionResult> callback);

    public void close(String cmdSeq);

    public void playLiveVideo(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback);

    public void playVOB(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback);
}
