package com.elrorio.c.functional;

/**
 * Bi-predicate that always returns false, for all input.
 */
public class FalseBiPredicate<T, U> extends BiPredicate<T, U> {
    @Override
    public boolean test(T t, U u) {
        return false;
    }
}
