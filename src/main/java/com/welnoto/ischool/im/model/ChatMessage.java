/*
 * A chat message whose body is held in three forms. msg is UBB-style text. rawContent is what the
 * row's content column stores: the text itself, or for media the JSON from
 * MediaContent.toRawContent. content is the in-memory form, a String for text and red packets or a
 * MediaContent for image, audio and video. setContent, setContentFromUbb and setRawContent each
 * keep these three forms and contentType in step. After a database fill, the stored raw string is
 * passed back through setRawContent, which relies on contentType already being loaded.
 */
package com.welnoto.ischool.im.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.welnoto.ischool.db.DbAlias;
import com.welnoto.ischool.db.DbCustomFill;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.DbRowId;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JSONObjectExtensions;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.ubb.Ubb;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

@DbCustomFill
public class ChatMessage extends IMMessage {

    public static final int CONTENT_TYPE_TEXT = 0;
    public static final int CONTENT_TYPE_IMAGE = 1;
    public static final int CONTENT_TYPE_AUDIO = 2;
    public static final int CONTENT_TYPE_VIDEO = 3;
    public static final int CONTENT_TYPE_REDPACK = 4;

    public static final int LOCAL_STATE_SENDING = 0;
    public static final int LOCAL_STATE_SENDED = 1;
    public static final int LOCAL_STATE_SENDERROR = 2;

    @DbRowId
    @JsonIgnore
    public long rawid;


    /**
     * This field is stored in the toid column.
     */
    @DbAlias("toid")
    public String to;
    @JsonIgnore
    public boolean isReaded;
    public String msg;
    public long sid;

    @JsonIgnore
    public int localStats; //0, sending, 1, sended, 2, send error

    /**
     * This field is not taken from JSON. It decides whether setRawContent parses rawContent as
     * media JSON, so it must be set before that call.
     */
    @JsonIgnore
    public int contentType;

    /**
     * This field maps to the database column content.
     */
    @DbAlias("content")
    @JsonIgnore
    private String rawContent;

    /**
     * This object is rebuilt from rawContent and is never stored.
     */
    @DbIgnore
    @JsonIgnore
    private Object content;

    @DbIgnore
    @JsonIgnore
    public User fromUser;

    public Object getContent() {
        return content;
    }

    public String getRawContent() {
        return rawContent;
    }

    /**
     * For CONTENT_TYPE_TEXT, content must be a String. For every other type it is cast to
     * MediaContent, so any other object throws ClassCastException. With setMsg false, msg is left
     * as it was for media. For example, an image with url "u" gives msg "[img=u/]", and audio with
     * url "a" and duration 5 gives "[audio=a,5/]".
     */
    public void setContent(Object content, int contentType, boolean setMsg) {
        this.contentType = contentType;
        if(contentType == CONTENT_TYPE_TEXT){
            msg = (String) content;
            rawContent = msg;
            this.content = msg;
        }else{
            this.content = content;
            rawContent = ((MediaContent) this.content).toRawContent();
            if(setMsg) {
                if(contentType == CONTENT_TYPE_IMAGE){
                    msg = "[img=" + ((MediaContent) this.content).url + "/]";
                }else if(contentType == CONTENT_TYPE_AUDIO){
                    msg = "[audio=" + ((MediaContent) this.content).url + "," + ((MediaContent) this.content).duration + "/]";
                }else if(contentType == CONTENT_TYPE_VIDEO){
                    msg = "[video=" + ((MediaContent) this.content).url + "," + ((MediaContent) this.content).duration + "/]";
                }

            }
        }
    }

    /**
     * The type is chosen in the order image, audio, video, red packet, and the first non-empty
     * extraction wins. An empty red-packet map falls through to text.
     */
    public void setContentFromUbb(String ubb) {
        this.msg = ubb;
        String imageUri = Ubb.fromImageUbb(ubb);
        String audioUri = Ubb.fromAudioUbb(ubb);
        String videoUri = Ubb.fromVideoUbb(ubb);
        Map<String, String> redpack = Ubb.fromRedpackUbb(ubb);

        if(!TextUtils.isEmpty(imageUri)){
            contentType = CONTENT_TYPE_IMAGE;
        }else if(!TextUtils.isEmpty(audioUri)){
            contentType = CONTENT_TYPE_AUDIO;
        }else if(!TextUtils.isEmpty(videoUri)){
            contentType = CONTENT_TYPE_VIDEO;
        }else if(redpack.size() == 0){
            contentType = CONTENT_TYPE_TEXT;
        }else {
            contentType = CONTENT_TYPE_REDPACK;
        }

        // Text and red packets keep the UBB string itself as both content and raw.
        if(contentType == CONTENT_TYPE_TEXT || contentType == CONTENT_TYPE_REDPACK) {
            content = msg;
            rawContent = msg;
        }else{
            content = new MediaContent();
            switch(contentType){
                case CONTENT_TYPE_IMAGE:
                    ((MediaContent) content).url = imageUri;
                    break;
                case CONTENT_TYPE_AUDIO:
                    // An audio value such as "a.mp3,12" splits into url "a.mp3" and duration 12.
                    // Any other number of parts leaves url null and duration 0, and a non-numeric
                    // duration throws NumberFormatException.
                    String[] audios = audioUri.split(",");
                    if(audios.length == 2){
                        ((MediaContent) content).url = audios[0];
                        ((MediaContent) content).duration=  Integer.valueOf(audios[1]);
                    }
                    break;
                case CONTENT_TYPE_VIDEO:
                    String[] videos = videoUri.split(",");
                    if(videos.length == 2){
                        ((MediaContent) content).url = videos[0];
                        ((MediaContent) content).duration=  Integer.valueOf(videos[1]);
                    }
                    break;
            }
            // rawContent becomes JSON, not the UBB string, so later reads go through
            // setRawContent.
            rawContent = ((MediaContent)content).toRawContent();
        }
    }

    /**
     * content starts as the raw string. Only a non-empty value with a media type is parsed. If
     * parsing fails, the stack trace is printed and content stays the new, empty or partly filled
     * MediaContent.
     */
    public void setRawContent(String data) {
        rawContent = data;
        content = rawContent;
        if(!TextUtils.isEmpty(rawContent) && (contentType != CONTENT_TYPE_TEXT)
                && (contentType != CONTENT_TYPE_REDPACK)) {
            try {
                content = new MediaContent();
                JsonMappingManager.fillModel((MediaContent) content, new JSONObject(rawContent));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * rawContent already holds the column value here; this call rebuilds content from it. The
     * cursor is not read.
     */
    private void onAfterFillDbModel(Cursor cursor) {
        setRawContent(rawContent);
    }

    /**
     * The url and duration fields are read from the JSON keys uri and length, which are the keys
     * toRawContent writes, so the two round-trip. filePath is a local file path.
     */
    public static class MediaContent implements IJsonModel, Serializable {
        @JsonAlias("uri")
        public String url;

        @JsonAlias("length")
        public int duration;

        public String filePath;

        /**
         * This returns true only when a path is set and a file exists there.
         */
        public boolean hasLocalCache(){
            return !TextUtils.isEmpty(filePath) && (new File(filePath)).exists();
        }

        /**
         * For example, url "u" and duration 3 give a JSON object with uri "u" and length 3, plus a
         * filePath key.
         */
        public String toRawContent(){
            JSONObject jsonContent = new JSONObject();
            JSONObjectExtensions.putOpt(jsonContent, "uri", url);
            JSONObjectExtensions.putOpt(jsonContent, "length", duration);
            JSONObjectExtensions.putOpt(jsonContent, "filePath", filePath);

            return jsonContent.toString();
        }
    }

}
