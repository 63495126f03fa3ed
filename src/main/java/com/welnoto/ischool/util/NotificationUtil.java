/*
 * Builds and posts the app's status-bar notifications and the PendingIntents that run when one is
 * tapped. Each public notify method follows the same steps. It reads the alert and vibrate
 * settings from AppConfig, fills a NotificationCompat builder on one fixed channel id and picks a
 * tap target through a private intent builder. It then posts through the lazily created
 * NotificationManager, which on Android 8.0 and later registers the matching channel on first use.
 * All four notify methods share the static flag, so only the first post in a burst gets sound and
 * vibration.
 */
package com.welnoto.ischool.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.mvp.module.home.HomeActivity;
import com.welnoto.ischool.scheme.ISchoolActioin;
import com.welnoto.ischool.scheme.ISchoolPage;
import com.welnoto.ischool.scheme.ISchoolParser;
import com.welnoto.ischool.scheme.ISchoolUtil;

import java.io.File;
import java.io.Serializable;

public class NotificationUtil {

    /**
     * Notification ids. Posting again with an id that is already on screen replaces that
     * notification instead of adding a second one.
     */
    public static final int NOTIFY_ID_NEW_MESSAGE = 1;
    public static final int NOTIFY_ID_NEW_COMMENT = 2;
    public static final int NOTIFY_ID_NEW_ZAN = 3;
    public static final int NOTIFY_ID_NEW_RECOMMEND = 4;
    public static final int NOTIFY_ID_NEW_TCREATE = 5;
    public static final int NOTIFY_ID_NEW_SHOUXINER_MESSAGE = 6;

    /**
     * Value stored under EXTRA_CLASS_NAME in the tap intents built by getIntent and
     * getServiceIntent.
     */
    public static final int NOTIFICATION_TAG = 10;
    public static final int NOTIFICATION_SX_SCHEME_TAG = 20;

    public static final String EXTRA_NOTIFY_MSG_COUNT = "extra_messsage_count";
    public static final String EXTRA_NOTIFY_TICKER_TEXT = "extra_ticker_text";
    public static final String EXTRA_NOTIFY_BODY_TEXT = "extra_body_text";
    public static final String EXTRA_SCHEME_URI = "extra_scheme_uri";
    public static final String EXTRA_CLASS_NAME = NotificationUtil.class.getName();

    private static NotificationManager notificationManager;
    private static NotificationChannel notificationChannel;
    private static Uri soundUri;
    // Sound and vibration are applied at most once every 1.5 seconds
    private static boolean flag = true;
    
    /**
     * Posts a notification whose tap opens RecentMessageActivity with empty chat extras. A null
     * ticker falls back to body. It must be called on a thread with a Looper, because new
     * Handler() binds to the calling thread's looper and throws otherwise.
     */
    public static void notify(int id, String ticker, String body) {
        Context context = App.getAppContext();
        AppConfig config = AppConfig.getInstance();
        // Both settings are unboxed further down, so AppConfig must return non-null values here.
        Boolean alerting = config.getAlerting();
        Boolean vibrate = config.getVibrate();

        String title = ResourceHelper.getString(R.string.view_title, false);
        if (ticker == null) {
            ticker = body;
        }
        long when = System.currentTimeMillis();
        PendingIntent pendingIntent = getIntent(context, "", "", "");
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "com.mzxztech.ziyanshuyuanteacher");
        builder.setContentTitle(title)
               .setContentText(body)
               .setTicker(ticker)
               .setSmallIcon(ResourceHelper.getMipmapId(R.mipmap.ic_notifi, false))
               .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceHelper.getMipmapId(R.mipmap.ic_launcher)))
               .setWhen(when)
               .setAutoCancel(true)
               .setLights(0xff00ff00, 2000, 500)
               .setContentIntent(pendingIntent)
               .setNumber(1)
               .setColor(ResourceHelper.getColor(R.color.main_color, false));

        // Only the first call in a 1.5 s window gets sound and vibration. For example, calls at 0
        // ms and 800 ms alert once, and a call at 1600 ms alerts again. The reset runs through a
        // Handler, so it comes late if that looper is busy.
        if(flag){
            flag = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    flag = true;
                }
            }, 1500);
            builder.setDefaults(alerting ? Notification.DEFAULT_SOUND : 0);
            if (vibrate) {
                // The pattern waits 0 ms, then vibrates for 500 ms. Before Android 8.0 this and
                // the sound default decide the alert; from 8.0 the channel settings decide it.
                builder.setVibrate(new long[]{0, 500});
            }
        }

        Notification notification = builder.build();
        // getNotificationManager also registers the channel on its first call, which happens
        // before this post.
        getNotificationManager().notify(id, notification);
    }

    /**
     * Same as the three-argument notify, but the tap opens RecentMessageActivity with the given
     * chat id, title and type.
     */
    public static void notify(int id, String ticker, String body, String chatId, String chatTitle, String chatType) {
        Context context = App.getAppContext();
        AppConfig config = AppConfig.getInstance();
        Boolean alerting = config.getAlerting();
        Boolean vibrate = config.getVibrate();

        String title = ResourceHelper.getString(R.string.view_title, false);
        if (ticker == null) {
            ticker = body;
        }
        long when = System.currentTimeMillis();
        PendingIntent pendingIntent = getIntent(context, chatId, chatTitle, chatType);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "com.mzxztech.ziyanshuyuanteacher");
        builder.setContentTitle(title)
               .setContentText(body)
               .setTicker(ticker)
               .setSmallIcon(ResourceHelper.getMipmapId(R.mipmap.ic_notifi, false))
               .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceHelper.getMipmapId(R.mipmap.ic_launcher)))
               .setWhen(when)
               .setAutoCancel(true)
               .setLights(0xff00ff00, 2000, 500)
               .setContentIntent(pendingIntent)
               .setNumber(1)
               .setColor(ResourceHelper.getColor(R.color.main_color, false));

        if(flag){
            flag = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    flag = true;
                }
            }, 1500);
            builder.setDefaults(alerting ? Notification.DEFAULT_SOUND : 0);
            if (vibrate) {
                builder.setVibrate(new long[]{0, 500});
            }
        }

        Notification notification = builder.build();
        getNotificationManager().notify(id, notification);
    }

    /**
     * Variant for a service chat message. The tap carries a User rebuilt from uid, userName and
     * icon, together with the message, and no large icon is set.
     */
    public static void notify(int id, String ticker, String body, long uid, String userName, String icon,
                              ServiceChatMessage.Message message) {
        Context context = App.getAppContext();
        AppConfig config = AppConfig.getInstance();
        Boolean alerting = config.getAlerting();
        Boolean vibrate = config.getVibrate();

        String title = ResourceHelper.getString(R.string.view_title, false);
        if (ticker == null) {
            ticker = body;
        }
        long when = System.currentTimeMillis();
        PendingIntent pendingIntent = getServiceIntent(context, uid, userName, icon,
                                                       message);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "com.mzxztech.ziyanshuyuanteacher");
        builder.setContentTitle(title)
               .setContentText(body)
               .setTicker(ticker)
               .setSmallIcon(ResourceHelper.getMipmapId(R.mipmap.ic_notifi, false))
               .setWhen(when)
               .setAutoCancel(true)
               .setLights(0xff00ff00, 2000, 500)
               .setContentIntent(pendingIntent)
               .setNumber(1)
               .setColor(ResourceHelper.getColor(R.color.main_color, false));

        if(flag){
            flag = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    flag = true;
                }
            }, 1500);
            builder.setDefaults(alerting ? Notification.DEFAULT_SOUND : 0);
            if (vibrate) {
                builder.setVibrate(new long[]{0, 500});
            }
        }

        Notification notification = builder.build();
        getNotificationManager().notify(id, notification);
    }


    /**
     * Variant whose tap target comes from url through getSXIntent. A null or empty title falls
     * back to the app title. Its flag reset is posted to the main looper, so unlike the other
     * variants it can be called from a thread without a Looper.
     */
    public static void notifyShouxiner(int id, String ticker, String title, String body, String url) {
        Context context = App.getAppContext();
        AppConfig config = AppConfig.getInstance();
        Boolean alerting = config.getAlerting();
        Boolean vibrate = config.getVibrate();

        if (TextUtils.isEmpty(title)) {
            title = ResourceHelper.getString(R.string.view_title, false);
        }

        if (ticker == null) {
            ticker = body;
        }
        long when = System.currentTimeMillis();
        PendingIntent pendingIntent = getSXIntent(context, url);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "com.mzxztech.ziyanshuyuanteacher");
        builder.setContentTitle(title)
               .setContentText(body)
               .setTicker(ticker)
               .setSmallIcon(ResourceHelper.getMipmapId(R.mipmap.ic_notifi, false))
               .setWhen(when)
               .setAutoCancel(true)
               .setLights(0xff00ff00, 2000, 500)
               .setContentIntent(pendingIntent)
               .setNumber(1)
               .setColor(ResourceHelper.getColor(R.color.main_color, false));

        if(flag){
            flag = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    flag = true;
                }
            }, 1500);
            builder.setDefaults(alerting ? Notification.DEFAULT_SOUND : 0);
            if (vibrate) {
                builder.setVibrate(new long[]{0, 500});
            }
        }

        Notification notification = builder.build();
        getNotificationManager().notify(id, notification);
    }

    private static Uri getSound() {
        if (soundUri == null) {
            File file = App.getAppContext().getFileStreamPath("notification.mp3");
            if (file != null) {
                soundUri = Uri.parse(file.getAbsolutePath());
            }
        }
        return soundUri;
    }

    /**
     * Fetches the system manager lazily, and the channel is created only on this first fetch.
     * Creating a channel again with an existing id leaves its importance, sound and vibration
     * unchanged, so edits to getNotificationChannel do not reach devices where the channel already
     * exists.
     */
    public static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) App.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(getNotificationChannel());
            }
        }
        return notificationManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel getNotificationChannel() {
        // The channel is cached and reused. High importance lets its notifications make sound and
        // show as heads-up.
        if (notificationChannel == null) {
            notificationChannel =
                    new NotificationChannel("com.mzxztech.ziyanshuyuanteacher", "聊天", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(true);

        }
        return notificationChannel;
    }

    public static void cancelNotification(int id) {
        NotificationManager notificationManager = getNotificationManager();
        notificationManager.cancel(id);
    }

    public static void cancelAllNotification() {
        NotificationManager notificationManager = getNotificationManager();
        notificationManager.cancelAll();
    }

    private static PendingIntent getIntent(Context context, String chatId, String chatTitle, String type) {
        Intent intent = new Intent(context, RecentMessageActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, NOTIFICATION_TAG);
        intent.putExtra("chatid", chatId);
        intent.putExtra("chat_title", chatTitle);
        intent.putExtra("chat_type", type);
        // Uses request code 0 with FLAG_UPDATE_CURRENT. Intents that differ only in extras match
        // the same PendingIntent, so getIntent and getServiceIntent share one. Each new
        // notification overwrites the extras that an older one would deliver when tapped.
        return PendingIntent.getActivity(context, 0, intent,
                                         PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getServiceIntent(Context context, long uid, String userName, String icon,
                                                  ServiceChatMessage.Message message) {

        User user = new User();
        user.uid = uid;
        user.userName = userName;
        user.icon = icon;
        Intent intent = new Intent(context, RecentMessageActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, NOTIFICATION_TAG);
        // The casts need User and ServiceChatMessage.Message to implement Serializable, or a
        // ClassCastException is thrown here.
        intent.putExtra("data", (Serializable) user);
        intent.putExtra("message", (Serializable) message);
        intent.putExtra("chat_type", "1");
        return PendingIntent.getActivity(context, 0, intent,
                                         PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Chooses the tap target. It is HomeActivity by default, WebViewActivity for http or https
     * urls, or the page class registered for a school-page command.
     */
    private static PendingIntent getSXIntent(Context context, String url) {
        Intent intent = new Intent(context, HomeActivity.class);
        // The lowercased copy is used only for the scheme test, so an uppercase HTTPS scheme also
        // matches, while the original url is what gets forwarded.
        String schemeUrl = url == null ? "" : url.toLowerCase();
        if (schemeUrl.startsWith("http://") || schemeUrl.startsWith("https://")) {
            intent.setClass(context, WebViewActivity.class);
            String extraUrl = url.contains(DeployHelper.getDomain()) ? url :
                    DeployHelper.getAPI() + "/webview/outsite?url=" + url;
            intent.putExtra("url", extraUrl);
        } else if (ISchoolUtil.isSchoolPage(url)) {
            ISchoolParser parser = ISchoolParser.Factory.newInstance();
            ISchoolActioin schoolPageAct = parser.parse(url);
            final ISchoolPage pageFactory = ISchoolPage.Factory.getInstance();
            final Class pageClass = pageFactory.getPage(
                    schoolPageAct.commandName);
            // If no page is registered for the command, the intent stays on HomeActivity with no
            // command extras.
            if (pageClass != null) {
                intent.setClass(context, pageClass);
                intent.putExtra("command_name",
                                schoolPageAct.commandName);
                intent.putExtra("command_argument",
                                schoolPageAct.commandArgs);
            }
        }
        return PendingIntent.getActivity(context, 0, intent,
                                         PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
