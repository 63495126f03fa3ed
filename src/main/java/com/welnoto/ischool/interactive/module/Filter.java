package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.interactive.model.message.MessageEvent;

public class Filter {

    /**
     * A module acts on a message addressed to its type whose type it does not filter out.
     */
    public static boolean canProcess(MessageEvent event, ModuleCore core) {
        // For example, with type 64 and filter 512, a message for receiver -1 of type 512 is
        // dropped, while other types pass.
        return (event.receiver & core.mType) != 0 && (event.type & core.mFilter) == 0;
    }
}
