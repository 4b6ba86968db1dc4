/*
 * Holds the foreground state and the current Activity for the plugin event bridge, as reported by
 * the lifecycle tracker. After init() registers it, the tracker calls notifyForeground or
 * notifyBackground right away, so the state is correct from the start.
 */
package com.helpshift;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.helpshift.lifecycle.InternalLifecycleObserver;
import com.helpshift.lifecycle.InternalLifecycleTracker;

import java.lang.ref.WeakReference;

public class CommonPluginEventAPI implements HSPluginEventBridge.PluginEventsAPI, InternalLifecycleObserver {
    private boolean isAppInForeground;

    /**
     * Held weakly so this object never keeps a finished Activity alive; get() may return null.
     */
    private WeakReference<Activity> activityWeakReference = new WeakReference<>(null);

    public void init() {
        InternalLifecycleTracker.getInstance().addObserver(this);
    }

    @Override
    public boolean shouldCallFirstForegroundEvent() {
        return isAppInForeground;
    }

    @Override
    public Activity getCurrentActivity() {
        return activityWeakReference.get();
    }

    @Override
    public void notifyForeground(Activity activity) {
        isAppInForeground = true;
        activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void notifyBackground(Activity activity) {
        isAppInForeground = false;
        activityWeakReference = new WeakReference<>(null);
    }

    @Override
    public void notifyResumed(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public PendingIntent getPendingIntentForNotification(Context context, PendingIntent pendingIntent) {
        return pendingIntent;
    }
}
