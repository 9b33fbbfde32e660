/*
 * Ignores its input and returns the value fixed at construction, null included.
 */
package com.elrorio.c.functional;

public class ConstantTransform<T, U> extends Transform<T, U> {
    private final U value;

    public ConstantTransform(U value) {
        this.value = value;
    }

    @Override
    public U apply(T input) {
        return value;
    }
}
