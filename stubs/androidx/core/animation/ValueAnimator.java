package androidx.core.animation;

/**
 * Stand-in for androidx.core:core-animation, which the registries here don't serve: the members
 * the app calls, run by the platform's android.animation.ValueAnimator.
 */
public class ValueAnimator extends Animator {

    private final android.animation.ValueAnimator platformAnimator;

    private ValueAnimator(android.animation.ValueAnimator platformAnimator) {
        this.platformAnimator = platformAnimator;
    }

    @SuppressWarnings("unchecked")
    public static ValueAnimator ofObject(TypeEvaluator evaluator, Object... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofObject(evaluator::evaluate, values));
    }

    public ValueAnimator setDuration(long duration) {
        platformAnimator.setDuration(duration);
        return this;
    }

    public long getDuration() {
        return platformAnimator.getDuration();
    }

    public void setStartDelay(long startDelay) {
        platformAnimator.setStartDelay(startDelay);
    }

    public long getStartDelay() {
        return platformAnimator.getStartDelay();
    }

    public Object getAnimatedValue() {
        return platformAnimator.getAnimatedValue();
    }

    public void addUpdateListener(AnimatorUpdateListener listener) {
        platformAnimator.addUpdateListener(animation -> listener.onAnimationUpdate(this));
    }

    public void start() {
        platformAnimator.start();
    }

    public void cancel() {
        platformAnimator.cancel();
    }
}
