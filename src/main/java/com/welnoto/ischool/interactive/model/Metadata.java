package com.welnoto.ischool.interactive.model;

import com.welnoto.ischool.model.RedpackMetadata;
import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * One module of an interactive class, as /mapi_wecourse/getCourse lists them. type is the module
 * type (1 is the class settings, the others are the ModuleCore types of the modules); only the
 * fields of that type are filled.
 */
public class Metadata implements IJsonModel, Serializable {
    /**
     * Decides which fields below are meaningful. The rest keep their defaults.
     */
    public long type;
    /**
     * Settings (type 1): the newest client version the class was made for, its title, sharing,
     * the rotate button's top as a fraction of the screen width (-1: no rotation), whether the
     * title stays hidden, and the page opened on leaving.
     */
    public int version;
    /**
     * Also belongs to the type 1 settings.
     */
    public String uuid;
    public String title;
    public boolean share_enable;
    public String share_title;
    public String share_content;
    public String share_image;
    public String share_url;
    public int share_circle_type;
    public double rotateButtonY;
    public boolean fixedTitle;
    public String onExit;

    /**
     * Height as a fraction of the screen width, "*" for what the others leave, "@" for the
     * module's own height.
     */
    public String height = "0";
    /**
     * Message types (MessageEvent.type) that the module ignores.
     */
    public long message_filter;
    /**
     * Where the module sends (chat lines, behaviour, answers) and where it reads (the message
     * stream, the audio or video).
     */
    public String dst;
    public String src;

    // video: "small" or "fullscreen"
    public String style = "";
    public boolean canChangeStyle;
    public double videoHeightScale;
    // audio playback: length and buffer in ms
    public int duration;
    public int buffer;
    // replay: true when the replay runs on the message positions rather than a player's time
    public boolean timer_enable;

    // slides
    public String default_img;
    /**
     * Starts true, so only an explicit false hides the slides.
     */
    public boolean visible = true;

    // chat: who I am in the class
    public String from;
    public String uname;
    public String avatar;
    public RedpackMetadata redpacket;

    // advertisement and detail
    public String image;
    public String url;
    public String content;
}
