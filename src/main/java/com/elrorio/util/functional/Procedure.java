package com.elrorio.util.functional;

public abstract class Procedure<T> implements Collector<T> {
    public abstract void apply(T element);

    public void accept(T element) {
        apply(element);
    }
}
