package com.welnoto.ischool.interactive.model.message;

/**
 * A class message on the event bus. receiver is the mask of module types (ModuleCore.mType) meant
 * to act on it, -1 for all; sender is the type of the module that posted it, 0 when it came from
 * the class's message stream; position is its place on the class's timeline, in ms.
 */
public class MessageEvent {
    public long receiver;
    public long sender;
    public long type;
    public long position;

    /**
     * type should be one of MessageEventPoster's values. Each subclass passes its own constant.
     */
    public MessageEvent(long receiver, long sender, long type, long position) {
        this.receiver = receiver;
        this.sender = sender;
        this.type = type;
        this.position = position;
    }
}
