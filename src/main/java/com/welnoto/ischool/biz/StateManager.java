package com.welnoto.ischool.biz;

/**
 * Whether the app is in the background, and whether a login screen is showing.
 */
public class StateManager {

    /**
     * volatile so that a value set on one thread is read by others. It stays true until
     * setBackground is first called.
     */
    private static volatile boolean sBackground = true;
    private static volatile boolean sLoginViewVisibled;

    public static boolean isBackground() {
        return sBackground;
    }

    public static void setBackground(boolean background) {
        sBackground = background;
    }

    public static void setLoginViewVisibled(boolean visibled) {
        sLoginViewVisibled = visibled;
    }
}
