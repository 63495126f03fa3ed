package com.welnoto.ischool.start;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The microphone, as the start and the tests hand it in: Robolectric's recorder writes nothing, so a
 * stopped AMR-NB recorder leaves in its output file the "#!AMR\n" header and a silent 12.2 kbit/s
 * frame for each 20 ms that it recorded (on the wall clock, by which the app times its recordings).
 * Robolectric's player plays such a file for its frames' length.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    private static final byte[] HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    /** The bytes of a frame after its header byte, by its frame type (15: no data). */
    private static final int[] SPEECH = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Frame type 7 is the 12.2 kbit/s one: 31 data bytes, or 32 with its header byte.
     */
    private static final int MODE_12_2 = 7;

    private long mStarted;

    @Implementation
    @Override
    protected void start() {
        super.start();
        // This is the wall-clock start that stop() measures against.
        mStarted = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        // Other formats, or a recorder without an output path, keep what Robolectric leaves.
        if (getOutputFormat() != MediaRecorder.OutputFormat.AMR_NB || getOutputPath() == null) {
            return;
        }
        int frames = (int) ((System.currentTimeMillis() - mStarted) / 20);
        // One second gives 50 frames: 6 + 50 × 32 = 1606 bytes. The data bytes stay zero.
        byte[] amr = Arrays.copyOf(HEADER, HEADER.length + frames * (1 + SPEECH[MODE_12_2]));
        for (int i = HEADER.length; i < amr.length; i += 1 + SPEECH[MODE_12_2]) {
            // Each frame's header byte carries its type in the four bits above the lowest three,
            // as playRecordings reads it back.
            amr[i] = (byte) (MODE_12_2 << 3 | 0x04);
        }
        try {
            Files.write(new File(getOutputPath()).toPath(), amr);
        } catch (IOException e) {
            // A failed write makes the stop call itself fail.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric's player takes an AMR file's length from its frames.
     */
    public static void playRecordings() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The path is taken from the DataSource's private field.
                File file = new File(ReflectionHelpers.<String>getField(source, "dataSource"));
                try {
                    byte[] amr = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                    // A missing file, or one without the header, gets no info from here.
                    if (!Arrays.equals(HEADER, Arrays.copyOf(amr, HEADER.length))) {
                        return null;
                    }
                    int frames = 0;
                    // Steps by each frame's own type, so frames of other modes are counted too. A
                    // type with no data moves on by one byte.
                    for (int i = HEADER.length; i < amr.length; i += 1 + SPEECH[amr[i] >> 3 & 0x0F]) {
                        frames++;
                    }
                    // Each frame is 20 ms, so 50 frames play for 1000 ms.
                    return new ShadowMediaPlayer.MediaInfo(frames * 20, 0);
                } catch (IOException e) {
                    return null;
                }
            }
        });
    }
}
