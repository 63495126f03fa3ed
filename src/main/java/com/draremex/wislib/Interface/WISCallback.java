package com.draremex.wislib.Interface;

/**
 * Events of a WISView: eventId is one of WISView's WIS_* codes, data its text (often JSON).
 */
public interface WISCallback {
    /**
     * Check eventId before parsing data, since data is not always JSON.
     */
    void onEventCallback(int eventId, String data);
}
