package com.helpshift;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the plugin bridge of Helpshift's Android SDK, which the registries here don't
 * serve: the callbacks a plugin layer gives the SDK.
 */
public class HSPluginEventBridge {

    public interface PluginEventsAPI {

        boolean shouldCallFirstForegroundEvent();

        Activity getCurrentActivity();

        PendingIntent getPendingIntentForNotification(Context context, PendingIntent pendingIntent);
    }
}
