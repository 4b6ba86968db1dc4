package androidx.core.animation;

/**
 * Stand-in for androidx.core:core-animation, which the registries here don't serve: blends two
 * ARGB colours through the platform's evaluator.
 */
public class ArgbEvaluator implements TypeEvaluator<Object> {

    private static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    private final android.animation.ArgbEvaluator platformEvaluator = new android.animation.ArgbEvaluator();

    public static ArgbEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return platformEvaluator.evaluate(fraction, startValue, endValue);
    }
}
