/*
 * Checks that AppConfig keeps across restarts only what save() wrote. It does this by clearing the
 * singleton, so that the next getInstance() builds a new config from stored data.
 */
package com.welnoto.ischool.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /**
     * The config as a new process of the app reads it.
     */
    private static AppConfig started() {
        // Clearing the private static field drops the cached instance; without this, getInstance()
        // would return the same object and nothing would be reloaded.
        ReflectionHelpers.setStaticField(AppConfig.class, "mInstance", null);
        return AppConfig.getInstance();
    }

    @Test
    public void keepsTheLastLoginWhenTheAppStartsAgainButOnlyWhatWasSaved() {
        AppConfig config = started();
        config.setLastLoginUserName("13800000001");
        config.setLastLoginUserPwd("Wang2024abc");
        config.setUserNameToSet("13800000001");
        config.setUserNameToSet("13800000002");
        config.save();
        // This is changed after save() and never saved, so the restarted config must still show
        // the earlier user name.
        config.setLastLoginUserName("13800000009");

        AppConfig restarted = started();

        assertEquals("13800000001", restarted.getLastLoginUserName());
        assertEquals("Wang2024abc", restarted.getLastLoginUserPwd());
        assertTrue(restarted.getHistoryLoginUsers().contains("13800000002"));
        // Each name passed to setUserNameToSet was saved into the history, two in all.
        assertEquals(2, restarted.getHistoryLoginUsers().size());
    }
}
