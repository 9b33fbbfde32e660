package com.elrorio.util;

public interface Copyable<T> {
    T copy();
}
