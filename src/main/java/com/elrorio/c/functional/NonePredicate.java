package com.elrorio.c.functional;

/**
 * Boolean-valued function that always returns false, regardless of the input.
 *
 * @param <T> the function's single argument's type
 */
public class NonePredicate<T> extends Predicate<T> {
    @Override
    public boolean test(Object o) {
        return false;
    }
}
