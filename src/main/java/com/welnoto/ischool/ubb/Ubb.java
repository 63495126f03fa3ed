/*
 * Turns bracket markup into styled text and reads single values out of media and redpack tags.
 * fromUbb finds tags with REGULAR and splices each uri body in place of its whole tag, shifting
 * the offsets of later matches. It then decodes entities, optionally truncates, maps each link's
 * offsets onto the decoded text and sets link and color spans; bare URLs found by URLMatcher get
 * spans last. toSummaryString runs the same splice loop but writes a fixed placeholder for every
 * link, and the fromXxxUbb methods read only the first match of their own pattern.
 */
package com.welnoto.ischool.ubb;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.URLMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses and renders the bracket markup. Only the "uri" tag becomes a span, and the entities &lt;
 * &gt; &amp; are decoded through replace().
 */
public class Ubb {
    public static final String REGULAR = "\\[([a-z\\-0-9]+)(?:\\=([^\\]]+))?\\](.+?)\\[/\\1\\]";

    public static Spanned fromUbb(String ubbStr) {
        return fromUbb(ubbStr, false, 0);
    }

    /**
     * maxNum only takes effect when isSummary is true and maxNum is positive.
     */
    public static Spanned fromUbb(String ubbStr, boolean isSummary, int maxNum) {

        String formatStr;

        // 解析格式
        StringBuffer sbRend = new StringBuffer(ubbStr);
        // 构建正则表达式
        Pattern pattern = Pattern.compile(REGULAR);
        final Matcher matcher = pattern.matcher(ubbStr);

        // 模型存储于集合中
        List<UbbModel> list = new ArrayList<UbbModel>();

        // 通过正则表达式搜索到内容添加到集合
        while (matcher.find()) {
            UbbModel el = new UbbModel();
            el.tag = matcher.group(1);
            el.body = "" + matcher.group(3);
            el.url = matcher.group(2);
            el.start = matcher.start();
            el.end = matcher.end();
            // Other tags are not collected, so they stay in the output verbatim, brackets
            // included.
            if (el.tag.equals("uri"))
                list.add(el);
        }

        // Matches come left to right and never overlap, so after splicing entry i only later
        // entries shift, by body length minus tag length. Example: in
        // "ab[uri=x]cd[/uri]e[uri=y]f[/uri]" the first tag spans 2..17 and becomes "cd", a shift
        // of -13, so the second tag moves from 18 to 5.
        for (int i = 0; i < list.size(); i++) {
            // The body is decoded before splicing, so the shift below uses the decoded length.
            list.get(i).body = replace(list.get(i).body);
            sbRend.replace(list.get(i).start, list.get(i).end,
                    list.get(i).body);
            for (int j = 1; j < list.size(); j++) {
                if (i + j < list.size()) {
                    list.get(i + j).start += -list.get(i).end + list.get(i).start + list.get(i).body.length();
                    list.get(i + j).end += -list.get(i).end + list.get(i).start + list.get(i).body.length();
                }
            }
            // end now marks the spliced body inside sbRend, which is the range the spans cover
            // later.
            list.get(i).end = list.get(i).start + list.get(i).body.length();
        }

        // 获取UBB标签替换格式后的字符串
        formatStr = replace(sbRend.toString());
        int keptLen = formatStr.length();

        // 摘要处理
        if (isSummary && maxNum > 0) {
            // The cut is by char count on the decoded text, so "..." adds 3 chars beyond maxNum.
            // Spans set later are cut off at the kept text.
            if (formatStr.length() > maxNum) {
                formatStr = formatStr.subSequence(0, maxNum) + "...";
                keptLen = maxNum;
            }
        }

        // 生成新的SpannableString记录样式信息
        SpannableString ss = new SpannableString(formatStr);
        for (int i = 0; i < list.size(); i++) {
            RUrlSpan span = new RUrlSpan(list.get(i).url);
            String temp = sbRend.toString().substring(0, list.get(i).start);
            String tempRpl = replace(temp);
            // Offsets refer to sbRend before entity decoding. Decoding shrinks text, since "&lt;"
            // becomes "[", which removes 3 chars. Subtracting the chars removed before this start
            // maps the offset into formatStr.
            int minus = temp.length() - tempRpl.length();
            // Example: start 10 with one "&lt;" before it gives a temp of 10 chars that decodes to
            // 7, so minus is 3 and the span starts at 7; the end takes the same shift.
            int spanStart = list.get(i).start - minus;
            int spanEnd = Math.min(list.get(i).end - minus, keptLen);
            // A link lying wholly in the cut-off part gets a start at or past the capped end, and
            // skipping it avoids an empty or reversed range.
            if (spanStart >= spanEnd) continue;
            ss.setSpan(span, spanStart, spanEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            int color = ResourceHelper.getColor(R.color.orange5);
            // The color is red only when the spliced text opens with the tools_notice string,
            // otherwise orange5; the test gives the same result for every link.
            if (sbRend.toString().startsWith(ResourceHelper.getString(R.string.tools_notice))) {
                color = ResourceHelper.getColor(R.color.red);
            }
            ss.setSpan(new ForegroundColorSpan(color), spanStart, spanEnd,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // 加上URl自动识别超链接
        String formatStrTmp = formatStr.toLowerCase();
        List<String> urlList = URLMatcher.getURLList(formatStrTmp);
        for (String regUrl : urlList) {
            int url_start = formatStrTmp.indexOf(regUrl);
            String regUrlTmp = regUrl.contains("://") ? regUrl : "https://" + regUrl;
            ss.setSpan(new RUrlSpan(regUrlTmp), url_start, url_start + regUrl.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int color = ResourceHelper.getColor(R.color.orange5);
            ss.setSpan(new ForegroundColorSpan(color), url_start, url_start + regUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    /**
     * &amp; is decoded last, so one call turns "&amp;lt;" into "&lt;" rather than "[".
     */
    public static String replace(String source) {
        return source
                .replace("&lt;", "[")
                .replace("&gt;", "]")
                .replace("&amp;", "&");
    }

    /**
     * Returns only the plain text: spans are dropped and no markup is written back.
     */
    @SuppressWarnings("all")
    public static String toUbb(Spanned spanned) {
        String ubb;

        ubb = spanned.toString();

        return ubb;
    }

    /**
     * Each whole uri tag, body included, becomes the 4-char placeholder "[链接]", so later offsets
     * shift by 4 minus the tag length, e.g. -11 for a 15-char tag; entities are decoded once at
     * the end.
     */
    public static String toSummaryString(String ubbStr) {
        // 解析格式
        StringBuffer sbRend = new StringBuffer(ubbStr);

        // 构建正则表达式
        Pattern pattern = Pattern.compile(REGULAR);
        final Matcher matcher = pattern.matcher(ubbStr);

        // 模型存储于集合中
        List<UbbModel> list = new ArrayList<UbbModel>();

        // 通过正则表达式搜索到内容添加到集合
        while (matcher.find()) {
            UbbModel el = new UbbModel();
            el.tag = matcher.group(1);
            el.body = matcher.group(3);
            el.url = matcher.group(2);
            el.start = matcher.start();
            el.end = matcher.end();
            if (el.tag.equals("uri"))
                list.add(el);
        }

        for (int i = 0; i < list.size(); i++) {
            sbRend.replace(list.get(i).start, list.get(i).end, "[链接]");
            for (int j = 1; j < list.size(); j++) {
                if (i + j < list.size()) {
                    list.get(i + j).start += -list.get(i).end + list.get(i).start + "[链接]".length();
                    list.get(i + j).end += -list.get(i).end + list.get(i).start + "[链接]".length();
                }
            }
            list.get(i).end = list.get(i).start + "[链接]".length();
        }

        return replace(sbRend.toString());
    }

    /**
     * Returns the value of the first self-closing img tag, so "[img=a.jpg/]" gives "a.jpg" because
     * backtracking leaves the final "/" to the pattern. With no tag the result is "", and a tag
     * without "=" gives null from group 2.
     */
    public static String fromImageUbb(String imgUbb) {
        // 解析格式
        StringBuffer sbRend = new StringBuffer(imgUbb);

        String IMG_REGULAR = "\\[(img)(?:\\=([^\\]]+))?/\\]";
        Pattern imgPattern = Pattern.compile(IMG_REGULAR);
        final Matcher imgMatcher = imgPattern.matcher(imgUbb);

        if (imgMatcher.find()) {
            return imgMatcher.group(2);
        }
        return "";
    }

    /**
     * Same rule as fromImageUbb, applied to a self-closing audio tag.
     */
    public static String fromAudioUbb(String audioUbb) {
        // 解析格式
        StringBuffer sbRend = new StringBuffer(audioUbb);

        String AUDIO_REGULAR = "\\[(audio)(?:\\=([^\\]]+))?/\\]";
        Pattern audioPattern = Pattern.compile(AUDIO_REGULAR);
        final Matcher audioMatcher = audioPattern.matcher(audioUbb);

        if (audioMatcher.find()) {
            return audioMatcher.group(2);
        }
        return "";
    }

    public static String fromVideoUbb(String videoUbb) {
        // 解析格式
        StringBuffer sbRend = new StringBuffer(videoUbb);

        // This pattern has no closing slash, so "[video=v.mp4]" yields "v.mp4", and a "/" before
        // "]" would stay in the value.
        String VIDEO_REGULAR = "\\[(video)(?:\\=([^\\]]+))?\\]";
        Pattern videoPattern = Pattern.compile(VIDEO_REGULAR);
        final Matcher videoMatcher = videoPattern.matcher(videoUbb);

        if (videoMatcher.find()) {
            return videoMatcher.group(2);
        }
        return "";
    }

    public static final String UBB_REDPACK_ID = "id";
    public static final String UBB_REDPACK_AMOUNT = "amount";
    public static final String UBB_REDPACK_CONTENT = "content";

    /**
     * "[redpack=7,100]hi[/redpack]" gives id "7", amount "100" and content "hi". id and amount are
     * set only when the value splits into exactly two parts, content is set on any match, and no
     * match returns an empty map.
     */
    public static Map<String, String> fromRedpackUbb(String redpackUbb) {
        String REDPACK_REGULAR = "\\[(redpack)(?:\\=([^\\]]+))?\\](.+?)\\[/\\1\\]";
        Pattern redpackPattern = Pattern.compile(REDPACK_REGULAR);
        final Matcher redpackMatcher = redpackPattern.matcher(redpackUbb);

        Map<String, String> map = new HashMap<>();
        if (redpackMatcher.find()) {
            String[] idAmount = redpackMatcher.group(2).split(",");
            if (idAmount.length == 2) {
                map.put(UBB_REDPACK_ID, idAmount[0]);
                map.put(UBB_REDPACK_AMOUNT, idAmount[1]);
            }
            map.put(UBB_REDPACK_CONTENT, redpackMatcher.group(3));
        }
        return map;
    }

}
