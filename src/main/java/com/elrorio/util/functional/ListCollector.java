package com.elrorio.util.functional;

import java.util.ArrayList;

public class ListCollector<T> extends ArrayList<T> implements Collector<T> {
    public void accept(T element) {
        add(element);
    }
}
