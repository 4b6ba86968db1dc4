package androidx.core.animation;

/**
 * Stand-in for androidx.core:core-animation, which the registries here don't serve.
 */
public interface TypeEvaluator<T> {
    T evaluate(float fraction, T startValue, T endValue);
}
