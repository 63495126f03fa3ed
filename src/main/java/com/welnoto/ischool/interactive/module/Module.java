package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;

/**
 * A part of an interactive class, built from its Metadata by the class screen and destroyed with
 * it.
 */
public interface Module {

    void initModule(ActivityBase activity, Metadata metadata);

    void initModule(Metadata metadata);

    /**
     * This undoes initModule: it unregisters from EventBus and stops players, timers and dialogs.
     */
    void destroyModule();
}
