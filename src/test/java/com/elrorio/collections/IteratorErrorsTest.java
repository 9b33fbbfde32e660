package com.elrorio.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.elrorio.c.functional.Predicate;

class IteratorErrorsTest {

    private static final Predicate<String> NOT_B = new Predicate<String>() {
        @Override
        public boolean test(String value) {
            return !"b".equals(value);
        }
    };

    @Test
    void iteratorsRefuseIllegalCalls() {
        List<String> list = new ArrayList<String>(List.of("a", "b"));
        Iterator<String> filtered = FilterIterator.filter(list, NOT_B);
        assertThrows(IllegalStateException.class, filtered::remove);
        assertEquals("a", filtered.next());
        filtered.hasNext(); // looks ahead past "b", so the source can no longer remove "a"
        assertThrows(IllegalStateException.class, filtered::remove);
        assertThrows(java.util.NoSuchElementException.class, filtered::next);

        Iterator<String> circular = new CircularBuffer<String>(2).iterator();
        assertThrows(java.util.NoSuchElementException.class, circular::next);

        Iterator<String> enumeration = EnumerationIterator.of(Collections.enumeration(list));
        enumeration.next();
        assertThrows(UnsupportedOperationException.class, enumeration::remove);
    }
}
