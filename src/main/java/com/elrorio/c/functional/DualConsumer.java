/*
 * Passes one value to two consumers in turn.
 */
package com.elrorio.c.functional;

public class DualConsumer<T> extends Consumer<T> {
    private final Consumer<? super T> first;
    private final Consumer<? super T> second;

    private DualConsumer(Consumer<? super T> first, Consumer<? super T> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(T param) {
        // The order is fixed: second runs after first, and not at all if first throws.
        first.accept(param);
        second.accept(param);
    }

    /**
     * A package-level entry that reaches the private constructor; the AccessMarker only selects
     * this overload.
     */
    DualConsumer(Consumer first, Consumer second, AccessMarker marker) {
        this(first, second);
    }
}
