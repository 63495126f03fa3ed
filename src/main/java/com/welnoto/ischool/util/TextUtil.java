package com.welnoto.ischool.util;

import android.net.Uri;

public class TextUtil {

    /**
     * True when every character is a Chinese character; an empty text passes, so the callers'
     * length checks deal with it.
     */
    public static boolean isChinese(String text) {
        // Only the basic CJK range is matched; extension characters and Chinese punctuation fail.
        return text != null && text.matches("[\\u4e00-\\u9fa5]*");
    }

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isMobile(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    public static boolean isLetterOrDigitOnly(String text) {
        return text != null && text.matches("[A-Za-z0-9]+");
    }

    /**
     * True when the url's host is the deploy domain or one of its subdomains.
     */
    public static boolean isiSchoolDomainUrl(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        String domain = DeployHelper.getDomain();
        // The leading dot is needed so that a host which merely ends with the same letters, e.g.
        // "xdomain" for "domain", does not match. Text without a scheme has no host and fails.
        return host != null && (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase()));
    }
}
