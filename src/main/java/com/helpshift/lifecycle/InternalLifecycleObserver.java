/*
 * Receives app foreground, background and resume notices from the lifecycle tracker.
 */
package com.helpshift.lifecycle;

import android.app.Activity;

public interface InternalLifecycleObserver {

    void notifyForeground(Activity activity);

    void notifyBackground(Activity activity);

    void notifyResumed(Activity activity);
}
