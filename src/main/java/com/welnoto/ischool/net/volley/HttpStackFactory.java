/*
 * Creates the default HTTP stack: a VolleyHttpClient whose user agent names the app version,
 * device model and Android release, and which sends the deploy channel in a Channel-Type header.
 */
package com.welnoto.ischool.net.volley;

import android.os.Build;

import com.android.volley.toolbox.HttpStack;
import com.welnoto.ischool.common.Environment;
import com.welnoto.ischool.util.DeployHelper;

public class HttpStackFactory {

    public static HttpStack newInstance() {
        String userAgentFormat = "ischool-android/%s (%s; %s;)";
        String userAgent = String.format(userAgentFormat, Environment.getPackageVersionName(), Build.MODEL, Build.VERSION.RELEASE);

        VolleyHttpClient httpClient = new VolleyHttpClient();
        httpClient.setUserAgent(userAgent);
        httpClient.setHeader("Channel-Type", DeployHelper.getChannel() + "");
            
        return httpClient;
    }

}
