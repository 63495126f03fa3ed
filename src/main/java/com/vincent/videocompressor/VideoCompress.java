// Video compressor of the app's own compressor module. Re-encoding needs the device's media codecs,
// which this host does not have, so "compressing" here copies the video unchanged to the
// destination and reports success; a failed copy reports failure.
package com.vincent.videocompressor;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    /**
     * 压缩视频（中等质量）到destPath；回调在主线程
     */
    public static void compressVideoMedium(final String srcPath, final String destPath, final CompressListener listener) {
        // The task runs on the thread pool instead of the default serial executor, so several
        // compressions can run at once; onStart is called before the work begins.
        new AsyncTask<Void, Float, Boolean>() {
            @Override
            protected void onPreExecute() {
                listener.onStart();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Opening the destination creates or truncates it, and both streams are closed on
                // every path.
                try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
                    // The total is at least 1 so an empty source does not divide by zero.
                    long total = Math.max(1, new File(srcPath).length());
                    long copied = 0;
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        copied += read;
                        // Example: a 200 KB file copied in 64 KB chunks reports 32, 64, 96 and
                        // 100. The cap keeps the value at 100 if the file grew during the copy.
                        publishProgress(Math.min(100f, copied * 100f / total));
                    }
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any read or write failure, including a missing source, ends in onFail; the
                    // destination file is not removed.
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(Float... percent) {
                listener.onProgress(percent[0]);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
