// Stand-in for Vitamio 4.x's Vitamio: the stand-in player plays through Android's own media
// player, so there are no native libraries to unpack and it is always ready.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
