package com.elrorio.util.functional;

/** Takes the elements that an algorithm collects. */
public interface Collector<T> {
    void accept(T element);
}
