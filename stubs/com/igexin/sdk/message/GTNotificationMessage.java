// Stand-in for the GeTui push SDK (see PushManager): a notification message.
package com.igexin.sdk.message;

public class GTNotificationMessage extends GTPushMessage {
}
