/*
 * Negates the wrapped bi-predicate's result; while Predicate.inverted is set, it passes the result
 * through unchanged.
 */
package com.elrorio.c.functional;

public class NotBiPredicate<T, U> extends BiPredicate<T, U> {
    private final BiPredicate<? super T, ? super U> predicate;

    public NotBiPredicate(BiPredicate<? super T, ? super U> predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean test(T t, U u) {
        return Predicate.inverted ? predicate.test(t, u) : !predicate.test(t, u);
    }
}
