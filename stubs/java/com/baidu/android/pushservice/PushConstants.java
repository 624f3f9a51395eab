/*
 * Stand-in for the push service's constants (not served by any package registry).
 */
package com.baidu.android.pushservice;

public final class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;

    /** Action of the broadcast that carries the bind result to the app's receiver. */
    public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
    /** Action of the broadcast that carries a pushed message to the app's receiver. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_MESSAGE = "message";
}
