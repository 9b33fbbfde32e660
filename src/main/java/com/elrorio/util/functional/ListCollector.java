package com.elrorio.util.functional;

import java.util.ArrayList;

/** A list that collects what it is given. */
public class ListCollector<T> extends ArrayList<T> implements Collector<T> {
    public void accept(T element) {
        add(element);
    }
}
