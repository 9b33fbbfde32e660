/*
 * One-argument function with a constant factory and composition through ComposedTransform.
 */
package com.elrorio.c.functional;

public abstract class Transform<V, R> {
    public static <T, U> ConstantTransform<T, U> constant(U value) {
        return new ConstantTransform<T, U>(value);
    }

    public abstract R apply(V value);

    public <U> Transform<V, U> andThen(Transform<? super R, ? extends U> second) {
        // Goes through the package-level constructor with a null marker, because the two-argument
        // constructor is private.
        return new ComposedTransform<V, R, U>(this, second, null);
    }
}
