// Stand-in for MiPush's MiPushCommandMessage: the result of a command such as register, with the
// registration id as its first argument.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final long mResultCode;
    private final List<String> mCommandArguments;

    public MiPushCommandMessage(long resultCode, List<String> commandArguments) {
        mResultCode = resultCode;
        mCommandArguments = commandArguments;
    }

    public long getResultCode() {
        return mResultCode;
    }

    public List<String> getCommandArguments() {
        return mCommandArguments;
    }
}
