/*
 * Tracks whether the app is in the foreground by counting Activity starts and stops, and tells one
 * registered observer when that changes. The process-wide instance is created lazily by
 * getInstance() and must be registered for Activity callbacks to receive events.
 */
package com.helpshift.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class InternalLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Only one observer is held; addObserver replaces any earlier one.
     */
    private InternalLifecycleObserver observer;

    private boolean isAppForeground;

    private static InternalLifecycleTracker tracker;

    /**
     * The start and stop counters only grow. The app counts as backgrounded when they are equal,
     * meaning every started Activity has stopped.
     */
    private int started = 0;

    private int stopped = 0;

    /**
     * Set when an Activity stops for a configuration change such as rotation, so its restart is
     * not reported as a new foreground.
     */
    private boolean isConfigurationChanged = false;

    private WeakReference<Activity> activityWeakReference = new WeakReference<>(null);

    private InternalLifecycleTracker() {
    }

    public static InternalLifecycleTracker getInstance() {
        if (tracker == null) {
            tracker = new InternalLifecycleTracker();
        }
        return tracker;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        if (observer != null) {
            observer.notifyResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        activityWeakReference = new WeakReference<>(activity);
        // Foreground is reported only on a real start while the app was in the background. For
        // example, on a rotation the stop sets the flag, the start skips the notice, and the flag
        // is then cleared.
        if (!isConfigurationChanged) {
            if (!isAppForeground) {
                if (observer != null) {
                    observer.notifyForeground(activity);
                }
            }
            isAppForeground = true;
        }
        isConfigurationChanged = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;
        isConfigurationChanged = activity.isChangingConfigurations();
        // When moving from A to B, B starts (started=2) before A stops (stopped=1), so no
        // background is reported. When the last Activity stops, the counts are equal (2 and 2).
        if (!isConfigurationChanged && started == stopped) {
            // It means the app has goes in background
            isAppForeground = false;
            activityWeakReference = new WeakReference<>(null);
            if (observer != null) {
                observer.notifyBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Sends the current state to the new observer right away, with the last started or resumed
     * Activity; that Activity is null after a background.
     */
    public void addObserver(InternalLifecycleObserver observer) {
        this.observer = observer;
        if (isAppForeground) {
            this.observer.notifyForeground(activityWeakReference.get());
        } else {
            this.observer.notifyBackground(activityWeakReference.get());
        }
    }
}
