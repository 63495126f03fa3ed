package com.welnoto.ischool.interactive.module;

/**
 * A module's type (one bit, the same as its Metadata.type) and the message types it ignores.
 */
public class ModuleCore {
    public long mType;
    /**
     * Message type bits that Filter.canProcess rejects; 0 accepts every type.
     */
    public long mFilter;

    public ModuleCore(long type, long filter) {
        mType = type;
        mFilter = filter;
    }
}
