/*
 * Chains two transforms, feeding the first one's output to the second.
 */
package com.elrorio.c.functional;

public class ComposedTransform<T, R, U> extends Transform<T, U> {
    private final Transform<? super T, ? extends R> first;
    private final Transform<? super R, ? extends U> second;

    private ComposedTransform(Transform<? super T, ? extends R> first, Transform<? super R, ? extends U> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public U apply(T value) {
        // If first throws, second is never called.
        return second.apply(first.apply(value));
    }

    /**
     * This overload lets Transform.andThen create instances despite the private constructor; the
     * marker only selects it, and raw types bypass generic checks.
     */
    ComposedTransform(Transform first, Transform second, SyntheticMarker marker) {
        this(first, second);
    }
}
