/*
 * Returns its input unchanged, cast without a check to R.
 */
package com.elrorio.c.functional;

public class IdentityTransform<T, R> extends Transform<T, R> {
    public static <V, R> Transform<V, R> identity() {
        return new IdentityTransform<V, R>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public R apply(T value) {
        // A wrong R is not caught here; it shows up as a ClassCastException where the caller uses
        // the result.
        return (R) value;
    }
}
