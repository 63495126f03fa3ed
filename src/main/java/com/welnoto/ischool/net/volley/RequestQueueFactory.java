/*
 * Builds a Volley RequestQueue that caches to the "volley" folder in the app cache directory and
 * is started before it is returned.
 */
package com.welnoto.ischool.net.volley;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.welnoto.ischool.common.Environment;

import java.io.File;

public class RequestQueueFactory {

    /**
     * 带磁盘缓存的请求队列，创建后即启动
     */
    public static RequestQueue newCacheRequestQueue(HttpStack stack) {
        // A BaseHttpStack uses the newer BasicNetwork constructor; any other HttpStack uses the
        // older one.
        Network network = stack instanceof BaseHttpStack
                ? new BasicNetwork((BaseHttpStack) stack) : new BasicNetwork(stack);
        File cacheDir = new File(Environment.getAppContext().getCacheDir(), "volley");
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // start launches the dispatcher threads, so callers can add requests straight away.
        queue.start();
        return queue;
    }
}
