package com.welnoto.ischool.common;

import android.content.Intent;

import com.welnoto.ischool.App;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.DiscoverInfoNew;
import com.welnoto.ischool.model.DiscoverServiceNew;
import com.welnoto.ischool.model.NewMessageCount;
import com.welnoto.ischool.util.AppRunState;
import com.welnoto.ischool.util.BroadcastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls new-message counts every 30 seconds while open and fans the results out as local
 * broadcasts.
 */
public class NewMessageCountAsync {
    public final static String SCORE_NEW_MESSAGE_ACTION = "com.idtechinfo.shouxiner.source.action";
    public final static String ASK_NEW_MESSAGE_COUNT_ACTION = "com.idtechinfo.shouxiner.ask.new.message";
    public final static String ASK_EXTRA_DATA = "com.idtechinfo.shouxiner.ask.data";
    public final static String BBCOURSE_NEW_MESSAGE_COUNT_ACTION = "com.idtechinfo.shouxiner.bbcourse.action";
    public final static String BBCOURSE_NEW_MESSAGE_COUNT = "com.idtechinfo.shouxiner.bbcourse.count";
    public final static String LOGIN_NOTIFY_ACTION = "com.idtechinfo.shouxiner.loginnotify";
    public final static String LOGIN_NOTIFY_DATA = "com.idtechinfo.shouxiner.loginnotify.data";



    /**
     * Lazily created without synchronization; calls from several threads at once could create more
     * than one instance.
     */
    private static NewMessageCountAsync messageCountAsync;
    private boolean open = false;

    private static final int SLEEP_TIME=30000;

    public static NewMessageCountAsync instance(){
        if(messageCountAsync==null){
            messageCountAsync=new NewMessageCountAsync();
        }

        return messageCountAsync;
    }

    public void askStart(){
        setAskOpen(true);
    }

    public void askstop(){
        setAskOpen(false);
    }

    public void setAskOpen(boolean open) {
        this.open = open;
    }

    /**
     * Each call starts a new polling thread; calling twice before askstop gives two loops polling
     * at the same time.
     */
    public void getNewAskCount(){
        askStart();

        new Thread(){
            @Override
            public void run() {

                // open is not volatile, so setting it false from another thread may not be seen by
                // this loop straight away.
                while(open == true){
                    try {
                        // Skips the request while the app is in the background but keeps sleeping,
                        // so polling resumes in the foreground.
                        if(!AppRunState.isBackground(App.getAppContext())) {
                            getAskNewMessageCountAsync();
                        }
                        sleep(SLEEP_TIME);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();
    }

    public void getAskNewMessageCountAsync(){

        final UserConfig user = UserConfig.getCurrentUserInstance();
        if (user == null)
            return;

        AppService.getInstance().getNewMessageCountAsync(true, true, user.getLastSelectedGroupId(), true, true, new AsyncCallbackWrapper<ApiDataResult<NewMessageCount>>() {

            @Override
            public void onComplete(ApiDataResult<NewMessageCount> result) {
                if (result != null && result.resultCode == 0 && result.data != null) {
                    int askNewCount = result.data.asksCount;

                    // Each count is broadcast only when non-negative, so zero is still sent to
                    // clear badges; the circle count below is sent only when above zero.
                    if (askNewCount >= 0) {
                        RuntimeConfig.getInstance().setAskNewCount(askNewCount);
                        Intent intent = new Intent();
                        intent.setAction(ASK_NEW_MESSAGE_COUNT_ACTION);
                        intent.putExtra(ASK_EXTRA_DATA, askNewCount);
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                    }

                    int bbCourseNewCount = result.data.bbCourseCount;
                    if(bbCourseNewCount>=0){
                        Intent intent = new Intent();
                        intent.setAction(BBCOURSE_NEW_MESSAGE_COUNT_ACTION);
                        intent.putExtra(BBCOURSE_NEW_MESSAGE_COUNT , bbCourseNewCount);
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                    }

                    if(result.data.loginNotify!=null){
                        Intent intent = new Intent();
                        intent.setAction(LOGIN_NOTIFY_ACTION);
                        intent.putExtra(LOGIN_NOTIFY_DATA , result.data.loginNotify);
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                    }

                    int circleNotifyCount = result.data.count;
                    if(circleNotifyCount > 0) {
                        Intent   intent=new Intent();
                        intent.setAction("com.idtechinfo.shouxiner.circlepagerfragment.NewMessageCount");
                        intent.putExtra("com.idtechinfo.shouxiner.circlepagerfragment.NewMessageCount.data" , circleNotifyCount );
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                    }
                    if (result.data.scoreMsgs != null) {
                        // The scores are stored before the broadcast, and the broadcast carries no
                        // data, so receivers must read them from RuntimeConfig.
                        RuntimeConfig.getInstance().setStudentSocreNewMsgs(
                                result.data.scoreMsgs);
                        Intent intent = new Intent();
                        intent.setAction(SCORE_NEW_MESSAGE_ACTION);
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                    }
                }
            }
        });

    }


    /**
     * 发现页提醒数
     */
    public void getDiscoverNewMessageCount() {
        AppService.getInstance().getDiscoverInfoNewAsync(new AsyncCallbackWrapper<ApiDataResult<DiscoverInfoNew>>() {

            @Override
            public void onComplete(ApiDataResult<DiscoverInfoNew> result) {
                if (result != null && result.resultCode == 0
                        && result.data != null) {
                    final List<DiscoverServiceNew> serviceNews = new ArrayList<DiscoverServiceNew>();
                    if (result.data.serviceGroups != null) {
                        for (int i = 0; i < result.data.serviceGroups.size(); i++) {

                        }
                    }
                    setTabItemNewCount(serviceNews);

                }
            }
        });
    }

    public void setTabItemNewCount(List<DiscoverServiceNew> serviceNews) {
        boolean isNew = false;
        for (DiscoverServiceNew serviceNew : serviceNews) {
            isNew = serviceNew.isNew;
        }
    }
}
