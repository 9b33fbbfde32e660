/*
 * Negates the wrapped predicate's result; while the shared inverted flag is set, it returns that
 * result unchanged.
 */
package com.elrorio.c.functional;

public class NotPredicate<T> extends Predicate<T> {
    private final Predicate<? super T> predicate;

    public NotPredicate(Predicate<? super T> predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean test(T value) {
        return inverted ? predicate.test(value) : !predicate.test(value);
    }
}
