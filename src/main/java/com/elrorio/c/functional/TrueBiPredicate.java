package com.elrorio.c.functional;

/**
 * Bi-predicate that always returns true, for all input.
 */
public class TrueBiPredicate<T, U> extends BiPredicate<T, U> {
    @Override
    public boolean test(T t, U u) {
        return true;
    }
}
