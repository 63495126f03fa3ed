/*
 * Shares a web page or plain text to WeChat through the WeChat open SDK and keeps a one-shot local
 * record of the last share action. One instance, built from the application context, owns the
 * registered IWXAPI. wechatShareLocal loads a network thumbnail with Glide before sending, while
 * wechatShare decodes a Base64 thumbnail and reports failures through a callback. share2mmCircle
 * and share2mmFriend send a tracking event and store a behaviour ID in SharedPreferences, which
 * getBehaviourString reads once and then removes.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welnoto.ischool.R;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.scheme.FunctionResult;

import java.io.File;
import java.io.FileOutputStream;

public class WXShareUtil {

    private String appid = "xxx";
    private IWXAPI wxApi;
    /**
     * The instance is created by the first getInstance call and reused afterwards, so any Context
     * passed on later calls is ignored.
     */
    private static WXShareUtil wxShareUtil;

    public static WXShareUtil getInstance(Context context) {
        if (wxShareUtil == null) {
            // The application context is used so the long-lived instance does not keep an Activity
            // alive.
            wxShareUtil = new WXShareUtil(context.getApplicationContext());
        }

        return wxShareUtil;
    }

    public WXShareUtil(Context context) {
        if (wxApi == null) {
            // Registration happens once per instance, before any share method calls
            // isWXAppInstalled or sendReq.
            wxApi = WXAPIFactory.createWXAPI(context, appid);
            wxApi.registerApp(appid);
        }
    }

    /**
     * 功能：微信分享
     *
     * @param context 用于加载图片与资源
     * @param scene   2 发送到聊天界面，其他发送到朋友圈
     * @param url     分享网页 自己动态生成的网页地址*
     * @param title   网页的标题
     * @param text    第二项分享方式，要传文字 text字段
     * @param content 网页的描述
     * @param type    2 分享网页，1 分享文字
     * @param pixUrl  缩略图(网络图)
     */
    public void wechatShareLocal(final Context context, final int scene, String url, String title,
                                 final String text, String content, int type, String pixUrl) {
        // Without WeChat installed, the share stops after a toast and no request is built.
        if (!wxApi.isWXAppInstalled()) {
            ToastyUtil.showInfo(ResourceHelper.getString(R.string.wx_share));
            return;
        }

        final WXMediaMessage msg;
        // Only type 2 (web page) and type 1 (text) are handled, and any other type sends nothing.
        switch (type) {
            case 2:
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                msg = new WXMediaMessage(webpage);
                msg.title = title;
                // The description is cut to 100 characters by getContent.
                msg.description = getContent(content, context);
                // With a thumbnail URL, the request is built and sent only inside onResourceReady,
                // after Glide delivers the bitmap, so this method returns before anything is sent.
                if (pixUrl != null && !TextUtils.isEmpty(pixUrl)) {
                    Glide.with(context).load(AttachHelper.getMiddleUrl(pixUrl)).asBitmap().
                            into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                                    msg.setThumbImage(resource);
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = String.valueOf(System.currentTimeMillis());
                                    req.message = msg;
                                    req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                                    wxApi.sendReq(req);
                                }
                            });
                } else {
                    // Without a thumbnail URL, the launcher icon is used and the request is sent
                    // at once.
                    msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), ResourceHelper.getMipmapId(R.mipmap.ic_launcher)));

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                }
                break;
            case 1:
                // Null or empty text ends here silently, while wechatShare reports the same case
                // through its callback.
                if (text == null || text.length() == 0) {
                    return;
                }
                WXTextObject textObj = new WXTextObject();
                textObj.text = text;
                msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = getContent(text, context);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Text shares use "text" followed by the current millis as the transaction, while
                // web shares use the bare millis.
                req.transaction = buildTransaction("text");
                req.message = msg;
                req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
                break;
        }
    }

    /**
     * 功能：微信分享
     *
     * @param context 用于加载资源
     * @param scene   2 发送到聊天界面，其他发送到朋友圈
     * @param url     分享网页 自己动态生成的网页地址*
     * @param title   网页的标题
     * @param text    第二项分享方式，要传文字 text字段
     * @param content 网页的描述
     * @param type    2 分享网页，1 分享文字
     * @param pixUrl  缩略图(Base64 编码的图片数据)
     */
    public void wechatShare(Context context, int scene, String url, String title,
                            String text, String content, int type, String pixUrl, IAsyncComplete<FunctionResult> complete) {
        if (!wxApi.isWXAppInstalled()) {
            ToastyUtil.showInfo(ResourceHelper.getString(R.string.wx_share));
            return;
        }
        final WXMediaMessage msg;
        switch (type) {
            case 2:
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                msg = new WXMediaMessage(webpage);
                msg.title = title;
                // Unlike wechatShareLocal, the description is passed as given, without the
                // 100-character cut.
                msg.description = content;

                Bitmap thum;
                if (pixUrl != null && !TextUtils.isEmpty(pixUrl)) {
                    FileOutputStream fos = null;
                    // The thumbnail arrives as URL-safe Base64. It is written to a temporary PNG
                    // file, decoded back into a Bitmap, and then the file is deleted.
                    byte[] data = Base64.decode(pixUrl, Base64.URL_SAFE);
                    File file = LocalStorageHelper.createTempFile(".png");
                    try {
                        fos = new FileOutputStream(file);
                        fos.write(data);
                        fos.flush();
                    } catch (Exception e) {
                    } finally {
                        CoderHelper.close(fos);
                    }
                    thum = BitmapFactory.decodeFile(file.getAbsolutePath());
                    file.delete();
                } else {
                    thum = BitmapFactory.decodeResource(context.getResources(), ResourceHelper.getMipmapId(R.mipmap.ic_launcher));
                }

                msg.setThumbImage(thum);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                // complete is called only when sendReq returns false, with code 3. A successful
                // send never invokes it, so callers cannot wait on it for success.
                if (!wxApi.sendReq(req)) {
                    complete.onComplete(new FunctionResult(3, "操作失败！"));
                }
                break;
            case 1:
                if (text == null || text.length() == 0) {
                    // Missing text is reported through complete with code 3 before returning, so
                    // complete must be non-null here.
                    complete.onComplete(new FunctionResult(3, "text字段缺失！"));
                    return;
                }
                WXTextObject textObj = new WXTextObject();
                textObj.text = text;
                msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = text;

                SendMessageToWX.Req req1 = new SendMessageToWX.Req();
                req1.transaction = buildTransaction("text");
                req1.message = msg;
                req1.scene = scene == 2 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                if (!wxApi.sendReq(req1)) {
                    complete.onComplete(new FunctionResult(3, "操作失败！"));
                }
                break;
        }
    }


    private static String buildTransaction(final String type) {
        // A null type yields only the timestamp, and otherwise the type is prefixed to it. For
        // example, "text" at millis 12345 gives "text12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns an empty string for null and the text itself up to 100 characters. Longer text
     * becomes its first 100 characters plus "...", so a 150-character text becomes 103 characters.
     */
    private String getContent(String text, Context context) {
        String content = new String();
        if (text != null) {
            content = text;
            if (text.length() > MAX_CONTEXT_LENGHT) {
                content = text.substring(0, MAX_CONTEXT_LENGHT) + "...";
            }
        }
        return content;
    }

    /**
     * Sends one tracking event for the post and records a different behaviour ID locally for
     * getBehaviourString to pick up.
     */
    public static void share2mmCircle(Context context, long postId) {
        AppService.getInstance().behaviorTrackAsync("a0010801", postId, "", null);
        recordBehaviour(context, "a0010803");
    }

    /**
     * This is the same pattern as share2mmCircle, but with its own pair of IDs.
     */
    public static void share2mmFriend(Context context, long postId) {
        AppService.getInstance().behaviorTrackAsync("a0010802", postId, "", null);
        recordBehaviour(context, "a0010804");
    }

    /**
     * Each recorded ID is returned only once: this gives back the last recorded behaviour ID, or
     * null if none exists, and deletes it so a second call returns null.
     */
    public static String getBehaviourString(Context context) {
        String behaviourId = getBehaviour(context);
        deletBehaviour(context);
        return behaviourId;
    }

    private static final String BEHAVIOR_RECORD_NAME = "behavior_record";
    private static final String BEHAVIOR_RECORD_KEY = "behavior";
    /**
     * This is the default passed to getString, so a missing record comes back as null.
     */
    private static final String BEHAVIOR_NULL = null;

    private static void recordBehaviour(Context context, String behaviourId) {
        SharedPreferences preferences = context.getSharedPreferences(BEHAVIOR_RECORD_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Every call overwrites the single key, so only the most recent share is kept, and commit
        // writes it synchronously.
        editor.putString(BEHAVIOR_RECORD_KEY, behaviourId);
        editor.commit();
    }

    private static String getBehaviour(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(BEHAVIOR_RECORD_NAME, Context.MODE_PRIVATE);
        String behaviour = preferences.getString(BEHAVIOR_RECORD_KEY, BEHAVIOR_NULL);
        return behaviour;
    }

    private static void deletBehaviour(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(BEHAVIOR_RECORD_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(BEHAVIOR_RECORD_KEY);
        // clear empties the whole behavior_record preferences file, not just the behaviour key.
        editor.clear();
        editor.commit();
    }

    /**
     * This is the cut-off getContent uses for descriptions in wechatShareLocal.
     */
    private static final int MAX_CONTEXT_LENGHT = 100;
}
