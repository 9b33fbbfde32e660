package com.elrorio.c.functional;

/**
 * Transform having for input a function and whose return value is the result of applying the provided argument
 * to that function.
 *
 * @param <V> the input of the functions to which the provided argument can be applied
 * @param <R> the output of the functions to which the provided argument can be applied
 */
public class ApplyToTransform<V, R> extends Transform<Transform<V, R>, R> {
    private final V argument;

    public ApplyToTransform(V argument) {
        this.argument = argument;
    }

    @Override
    public R apply(Transform<V, R> transform) {
        return transform.apply(argument);
    }
}
