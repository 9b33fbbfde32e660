package com.elrorio.util.functional;

public interface Collector<T> {
    void accept(T element);
}
