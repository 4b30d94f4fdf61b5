// Stand-in for the GeTui push SDK (see PushManager): the result of a command.
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage {
    private int action;

    public int getAction() {
        return action;
    }
}
