package androidx.core.animation;

import androidx.annotation.NonNull;

/**
 * Stand-in for androidx.core:core-animation, which the registries here don't serve: the members
 * the app calls. ValueAnimator hands the work on to the platform's android.animation classes.
 */
public abstract class Animator {

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(@NonNull Animator animation);
    }
}
