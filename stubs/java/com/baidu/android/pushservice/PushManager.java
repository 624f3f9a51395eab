/*
 * Stand-in for the push service client (not served by any package registry; the push service
 * itself is not rebuilt). startWork binds the app: it derives a user id and a channel id from
 * the device and the api key and hands them to the app's own receiver as a bind broadcast, the
 * way the service would answer. It delivers no messages of its own.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        String device = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String seed = device + "/" + context.getPackageName() + "/" + apiKey;
        Intent bind = new Intent(PushConstants.ACTION_BIND);
        bind.setPackage(context.getPackageName());
        bind.putExtra(PushConstants.EXTRA_USER_ID, Long.toString(seed.hashCode() & 0xffffffffL));
        bind.putExtra(PushConstants.EXTRA_CHANNEL_ID,
                Long.toString(apiKey.hashCode() & 0xffffffffL));
        context.sendBroadcast(bind);
    }
}
