package com.elrorio.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterators {

    private ArrayIterators() {
    }

    public static <T> Iterator<T> of(final T[] array) {
        return new Iterator<T>() {
            private int index;

            public boolean hasNext() {
                return index < array.length;
            }

            public T next() {
                if (!hasNext()) throw new NoSuchElementException();
                return array[index++];
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
