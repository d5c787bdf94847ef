/* Replacement of the chat service client's error codes (the client library can't be had): reasons given to EMConnectionListener.onDisconnected. */
package com.easemob;

public class EMError {
    /** The same account logged in elsewhere. */
    public static final int CONNECTION_CONFLICT = -1014;
    /** The account was removed from the chat server. */
    public static final int USER_REMOVED = -1023;
}
