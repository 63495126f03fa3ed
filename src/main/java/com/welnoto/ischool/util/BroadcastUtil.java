/*
 * Returns the LocalBroadcastManager for either the App's context or a given context, so broadcasts
 * stay inside the process.
 */
package com.welnoto.ischool.util;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.welnoto.ischool.App;

public class BroadcastUtil {

    public static LocalBroadcastManager getLocalBroadcastInstance() {
        return LocalBroadcastManager.getInstance(App.getAppContext());
    }

    public static LocalBroadcastManager getLocalBroadcastInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
