/*
 * Runs one named command sent from a web page and reports its result back to that page as a
 * JavaScript call. execute() compares commandName, ignoring case, against a chain of known names
 * and reads each command's typed arguments from commandArgs, using a default when an argument is
 * absent. getCommands, getPages and the error cases answer at once through invokeFunctionResult.
 * Most other commands hand the work to mFuncImpl with this object as the IAsyncComplete, so the
 * handler later calls onComplete, which answers with the same command sequence. Each call is
 * delivered as onShouxinerSchemeCallback(seq,result) through mFuncImpl.execJavascript.
 */
package com.welnoto.ischool.scheme;

import android.util.Log;
import android.widget.FrameLayout;

import com.welnoto.ischool.common.IAsyncComplete;
import com.welnoto.ischool.net.json.JSONObjectExtensions;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one command: onComplete takes its sequence from the stored commandArgs, so a
 * shared instance would send every result under a single sequence.
 */
public class FunctionAction extends ISchoolActioin implements IAsyncComplete<FunctionResult> {
    public static final String TAG = "FunctionAction";

    /**
     * Does the device and UI work for most commands and also runs the JavaScript callback; when it
     * is null, no result is ever sent back.
     */
    private ISchoolFunction mFuncImpl;
    /**
     * Used only by getPages to list the pages it can show.
     */
    private ISchoolPage mPageImpl;

    /**
     * 功能列表
     */
    private static final CommandInfo[] mFunctionInfos;

    static {
        // The list built here is what getCommands reports, in this order, with the number as
        // cmdVer; submitPayOrder reports 3 and every other entry 1. execute also handles
        // getCurrentGroupId and setTitleBarVisibleV2, which are not listed, so getCommands does
        // not report them.
        List<CommandInfo> infos = new LinkedList<CommandInfo>();
        infos.add(new CommandInfo("getCommands", 1));
        infos.add(new CommandInfo("getPages", 1));
        infos.add(new CommandInfo("setTitleBarVisible", 1));
        infos.add(new CommandInfo("close", 1));
        infos.add(new CommandInfo("publishTopic", 1));
        infos.add(new CommandInfo("setWebViewSize", 1));
        infos.add(new CommandInfo("open", 1));
        infos.add(new CommandInfo("installApp", 1));
        infos.add(new CommandInfo("submitPayOrder", 3));
        infos.add(new CommandInfo("scanGraphicCode", 1));
        infos.add(new CommandInfo("getSelfInfo", 1));
        infos.add(new CommandInfo("shareToMM", 1));
        infos.add(new CommandInfo("getDeviceId", 1));
        infos.add(new CommandInfo("shareToCircle", 1));
        infos.add(new CommandInfo("playMicrCourseVideo", 1));
        infos.add(new CommandInfo("recVideo", 1));
        infos.add(new CommandInfo("capturePic", 1));
        infos.add(new CommandInfo("selectPic", 1));
        infos.add(new CommandInfo("captureVideo", 1));
        infos.add(new CommandInfo("selectVideo", 1));
        infos.add(new CommandInfo("recordVoice", 1));
        infos.add(new CommandInfo("bindTV", 1));
        infos.add(new CommandInfo("chooseChild", 1));
        infos.add(new CommandInfo("cmh-getSSOToken", 1));
        infos.add(new CommandInfo("getCurrentSchoolId", 1));

        infos.add(new CommandInfo("playVOB", 1));

        // Built once when the class loads and shared by every instance.
        mFunctionInfos = infos.toArray(new CommandInfo[infos.size()]);
    }

    /**
     * actionName, commandName and commandArgs are inherited fields; actionName is always
     * "function" for this action.
     */
    public FunctionAction(ISchoolFunction funcImpl, ISchoolPage pageImpl, String commandName,
                          CommandArgument commandArgs) {
        this.actionName = "function";
        this.mFuncImpl = funcImpl;
        this.mPageImpl = pageImpl;
        this.commandName = commandName;
        this.commandArgs = commandArgs;
    }

    @Override
    public void execute() {
        Log.d("ischool_nanchen", "ischool function execute: commandName=" + commandName + ", commandArgs=(" + commandArgs + ")");
        // commandName must be non-null, since equalsIgnoreCase is called on it; "GETCOMMANDS"
        // matches the same branch as "getCommands".
        if (commandName.equalsIgnoreCase("getCommands")) {
            JSONArray list = new JSONArray();
            JSONObject item;
            for (CommandInfo info : mFunctionInfos) {
                item = new JSONObject();

                JSONObjectExtensions.putOpt(item, "cmdName", info.commandName);
                JSONObjectExtensions.putOpt(item, "cmdVer", info.commandVersion);

                list.put(item);
            }
            // Code 0 with a null message is the success result; the JSONArray goes under the key
            // "list", one {cmdName, cmdVer} object per entry.
            FunctionResult result = new FunctionResult(0, null);
            result.setArg("list", list);

            invokeFunctionResult(commandArgs.getCmdSeq(), result);
        } else if (commandName.equalsIgnoreCase("getPages")) {
            // mPageImpl must be non-null here, and so must the returned array, since the loop
            // reads it directly.
            CommandInfo[] pages = mPageImpl.getPages();

            JSONArray list = new JSONArray();
            JSONObject item;
            for (CommandInfo info : pages) {
                item = new JSONObject();
                JSONObjectExtensions.putOpt(item, "pageName", info.commandName);
                JSONObjectExtensions.putOpt(item, "pageVer", info.commandVersion);
                list.put(item);
            }

            FunctionResult result = new FunctionResult(0, null);
            result.setArg("list", list);

            invokeFunctionResult(commandArgs.getCmdSeq(), result);
        } else if (commandName.equalsIgnoreCase("setTitleBarVisible")) {
            // A missing isVisible hides the title bar, because the default is false.
            boolean isVisible = commandArgs.getArg("isVisible", false);
            mFuncImpl
                    .setTitleBarVisible(commandArgs.getCmdSeq(), isVisible, this);
        } else if (commandName.equalsIgnoreCase("close")) {
            // close is the only delegated call not given this as a callback, so no onComplete
            // result is tied to it here.
            mFuncImpl.close(commandArgs.getCmdSeq());
        } else if (commandName.equalsIgnoreCase("publishTopic")) {
            String activityId = commandArgs.getArg("activityId", "");
            String title = commandArgs.getArg("title", "");
            String content = commandArgs.getArg("content", "");
            // Missing topicType defaults to 4 and shouldImg to 0.
            int topicType = commandArgs.getArg("topicType",
                    4);
            int shouldImg = commandArgs.getArg("shouldImg", 0);
            mFuncImpl.publishTopic(commandArgs.getCmdSeq(), activityId, title,
                    content, topicType, shouldImg, this);
        } else if (commandName.equalsIgnoreCase("setWebViewSize")) {
            // A missing width or height becomes WRAP_CONTENT, so the view sizes to its content on
            // that axis.
            int width = commandArgs.getArg("width", FrameLayout.LayoutParams.WRAP_CONTENT);
            int height = commandArgs.getArg("height", FrameLayout.LayoutParams.WRAP_CONTENT);
            mFuncImpl.setWebViewSize(commandArgs.getCmdSeq(), width, height, this);
        } else if (commandName.equalsIgnoreCase("open")) {
            String uri = commandArgs.getArg("uri", "");
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                mFuncImpl.open(commandArgs.getCmdSeq(), uri, this);
            } else {
                if (ISchoolUtil.isSchoolPage(uri)) {
                    ISchoolParser parser = ISchoolParser.Factory.newInstance();
                    parser.execute(uri);
                } else {
                    FunctionResult result = new FunctionResult(1, "不支持的uri: " + uri);
                    invokeFunctionResult(commandArgs.getCmdSeq(), result);
                }
            }
        } else if (commandName.equalsIgnoreCase("installApp")) {
            String url = commandArgs.getArg("url", "");
            mFuncImpl.installApp(commandArgs.getCmdSeq(), url, this);
        } else if (commandName.equalsIgnoreCase("submitPayOrder")) {
            int channelId = commandArgs.getArg("channelId", 1);
            String paramStr = commandArgs.getArg("channelParams", "");
            // channelParams is a URL-style parameter string turned into a map, e.g. "a=1&b=2" into
            // a→1 and b→2.
            Map<String, String> params = ISchoolUtil.urlParamsToMap(paramStr);
            mFuncImpl.submitPayOrder(commandArgs.getCmdSeq(), channelId, params, this);
        } else if (commandName.equalsIgnoreCase("scanGraphicCode")) {
            mFuncImpl.scanGraphicCode(commandArgs.getCmdSeq(), this);
        } else if (commandName.equalsIgnoreCase("getSelfInfo")) {
            mFuncImpl.getSelfInfo(commandArgs.getCmdSeq(), this);
        } else if (commandName.equalsIgnoreCase("shareToMM")) {
            int toType = commandArgs.getArg("toType", 1);
            int shareType = commandArgs.getArg("shareType", 1);
            String text = commandArgs.getArg("text", "");
            String url = commandArgs.getArg("url", "");
            String title = commandArgs.getArg("title", "");
            String desc = commandArgs.getArg("desc", "");
            String imgData = commandArgs.getArg("imgData", "");
            mFuncImpl.shareToMM(commandArgs.getCmdSeq(), toType, shareType,
                    text, url, title, desc, imgData, this);
        } else if (commandName.equalsIgnoreCase("getDeviceId")) {
            mFuncImpl.getDeviceId(commandArgs.getCmdSeq(), this);
        } else if (commandName.equalsIgnoreCase("shareToCircle")) {
            String uri = commandArgs.getArg("uri", "");
            String title = commandArgs.getArg("title", "");
            String desc = commandArgs.getArg("desc", "");
            String imgData = commandArgs.getArg("imgData", "");
            int type = commandArgs.getArg("type", 0);
            // The int default 0 widens to long to match id.
            long id = commandArgs.getArg("id", 0);
            mFuncImpl.shareToCircle(commandArgs.getCmdSeq(), uri, title, desc, imgData, type, id, this);
        } else if (commandName.equalsIgnoreCase("playMicrCourseVideo")) {
            String uri = commandArgs.getArg("uri", "");
            // The page command name and the handler method differ: playMicrCourseVideo goes to
            // playLiveVideo.
            mFuncImpl.playLiveVideo(commandArgs.getCmdSeq(), uri, this);
        } else if (commandName.equalsIgnoreCase("recVideo")) {
            // recVideo defaults to 30 for maxDuration, while captureVideo below defaults to 9.
            int maxDuration = commandArgs.getArg("maxDuration", 30);
            mFuncImpl.recVideo(commandArgs.getCmdSeq(), maxDuration, this);
        } else if (commandName.equalsIgnoreCase("capturePic")) {
            mFuncImpl.capturePic(commandArgs.getCmdSeq(), this);
        } else if (commandName.equalsIgnoreCase("selectPic")) {
            int maxCount = commandArgs.getArg("maxCount", 9);
            mFuncImpl.selectPic(commandArgs.getCmdSeq(), maxCount, this);
        } else if (commandName.equalsIgnoreCase("captureVideo")) {
            int maxDuration = commandArgs.getArg("maxDuration", 9);
            mFuncImpl.captureVideo(commandArgs.getCmdSeq(), maxDuration, this);
        } else if (commandName.equalsIgnoreCase("selectVideo")) {
            mFuncImpl.selectVideo(commandArgs.getCmdSeq(), this);
        } else if (commandName.equalsIgnoreCase("recordVoice")) {
            int type = commandArgs.getArg("type", 0);
            mFuncImpl.recordVoice(commandArgs.getCmdSeq(), type, this);
        } else if (commandName.equalsIgnoreCase("bindTV")) {
            String token = commandArgs.getArg("token", "");
            mFuncImpl.bindTv(commandArgs.getCmdSeq(), token, this);
        } else if (commandName.equalsIgnoreCase("chooseChild")) {
            // A missing uid is passed on as -1.
            long uid = commandArgs.getArg("uid", -1);
            mFuncImpl.chooseChild(commandArgs.getCmdSeq(), uid, this);
        } else if (commandName.equalsIgnoreCase("getCurrentGroupId")) {
            // getCurrentGroupId and getCurrentSchoolId below reach chooseGroup and chooseSchool,
            // so the handler decides what is returned.
            mFuncImpl.chooseGroup(commandArgs.getCmdSeq(), this);
        } else if (commandName.equalsIgnoreCase("cmh-getSSOToken")) {
            mFuncImpl.getSSOToken(commandArgs.getCmdSeq(), this);
        } else if (commandName.equalsIgnoreCase("getCurrentSchoolId")) {
            mFuncImpl.chooseSchool(commandArgs.getCmdSeq(), this);
        } else if (commandName.equalsIgnoreCase("setTitleBarVisibleV2")) {
            boolean isVisible = commandArgs.getArg("isVisible", false);
            mFuncImpl.setTitleBarVisibleV2(commandArgs.getCmdSeq(), isVisible, this);
        }else if (commandName.equalsIgnoreCase("playVOB")) {
            String url = commandArgs.getArg("url", "");
            mFuncImpl.playVOB(commandArgs.getCmdSeq(), url, this);
        } else {
            // Code 3 marks a command name that none of the branches matched.
            FunctionResult result = new FunctionResult(3, "不支持的commandName: "
                    + commandName);
            invokeFunctionResult(commandArgs.getCmdSeq(), result);
        }
    }

    /**
     * Builds a call of the form onShouxinerSchemeCallback(seq,text). With cmdSeq "12" and result
     * text {"a":1} the string is onShouxinerSchemeCallback(12,{"a":1}). A null result leaves the
     * second argument empty. Any exception from execJavascript is printed and dropped, so the page
     * gets no callback.
     */
    private void invokeFunctionResult(String cmdSeq, FunctionResult result) {
        if (mFuncImpl != null) {
            String resultArg = "";
            if (result != null) {
                resultArg = result.getTextResults();
            }
            try {
                // The result text goes in unquoted, so getTextResults must return a valid
                // JavaScript expression, such as JSON, for the call to parse.
                String appendContent = "onShouxinerSchemeCallback(" + toJsArgument(cmdSeq)
                        + "," + resultArg + ")";
                mFuncImpl.execJavascript(appendContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides how the sequence appears in the JavaScript call. null becomes the literal null; a
     * string of optional minus and digits stays a bare number ("-7" stays -7); anything else is
     * JSON-quoted ("1.5" becomes "1.5" in quotes, "a1" becomes "a1" in quotes).
     */
    private static String toJsArgument(String value) {
        if (value == null) {
            return "null";
        }
        if (value.matches("-?\\d+")) {
            return value;
        }
        return JSONObject.quote(value);
    }

    @Override
    public void onComplete(FunctionResult result) {
        // Handlers call this when their work ends. The sequence comes from the stored commandArgs,
        // so the page can match the result to its request; with null commandArgs the result is
        // dropped.
        if (commandArgs != null) {
            invokeFunctionResult(commandArgs.getCmdSeq(), result);
        }
    }
}
