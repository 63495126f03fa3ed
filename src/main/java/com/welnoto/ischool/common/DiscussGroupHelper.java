/*
 * Builds a default name and a 2x2 avatar collage for a discussion group. The name joins up to four
 * user names with "、" and appends "等" when there are more than four. The collage is made on a new
 * thread: it fills a 240-pixel square with light grey, loads each of the first four avatars
 * synchronously through Glide into its cell, writes the result as a PNG temp file in the cache
 * directory, and reports the file or the IOException on the main thread.
 */
package com.welnoto.ischool.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.App;
import com.welnoto.ischool.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组的默认名称和头像
 */
public class DiscussGroupHelper {
    private static final int NAME_COUNT = 4;
    private static final int ICON_GRID = 2;
    private static final int ICON_SIZE = 240;

    /**
     * 前几位成员的名字，人多时加“等”
     */
    public static String generateName(List<User> users) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.size() && i < NAME_COUNT; i++) {
            names.add(users.get(i).userName);
        }
        return TextUtils.join("、", names) + (users.size() > NAME_COUNT ? "等" : "");
    }

    /**
     * 前四位成员的头像拼成一张图，取不到的头像留灰色
     */
    public static void generateIconAsync(final List<User> users, final IAsyncCallback<File> callback) {
        final Context context = App.getAppContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cells are 240/2 = 120 pixels, so index i lands at column i%2 and row i/2. The
                // third user fills the lower-left cell, starting at (0,120).
                int cell = ICON_SIZE / ICON_GRID;
                Bitmap icon = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(icon);
                canvas.drawColor(Color.LTGRAY);
                for (int i = 0; i < users.size() && i < ICON_GRID * ICON_GRID; i++) {
                    int left = (i % ICON_GRID) * cell;
                    int top = (i / ICON_GRID) * cell;
                    try {
                        // The blocking get works here because this runs off the main thread. A
                        // failed load is logged and its cell stays grey.
                        Bitmap avatar = Glide.with(context).load(users.get(i).icon).asBitmap().into(cell, cell).get();
                        canvas.drawBitmap(avatar, null, new Rect(left, top, left + cell, top + cell), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // createTempFile gives each call a new file name with the prefix glogo and the
                    // suffix .png.
                    final File file = File.createTempFile("glogo", ".png", context.getCacheDir());
                    FileOutputStream out = new FileOutputStream(file);
                    icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    App.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(file);
                        }
                    });
                } catch (final IOException e) {
                    App.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new IAsyncCallback.ErrorInfo(e));
                        }
                    });
                }
            }
        }).start();
    }
}
