package com.elrorio.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class RingBufferTest {

    @Test
    void addInsertRemoveAndGetAcrossTheWrap() {
        RingBuffer<String> ring = new RingBuffer<String>(3);
        ring.add("a");
        ring.add("b");
        ring.add("c");
        assertEquals("a", ring.remove(0));
        assertEquals("b", ring.remove(0));
        ring.add("d");
        ring.add(1, "x");

        assertEquals(3, ring.size());
        assertEquals("c", ring.get(0));
        assertEquals("x", ring.get(1));
        assertEquals("d", ring.get(2));
        assertEquals(List.of("c", "x", "d"), ring);
    }

    @Test
    void fullBufferAndBadIndexesAreRefused() {
        RingBuffer<String> ring = new RingBuffer<String>(2);
        ring.add("a");

        assertThrows(IndexOutOfBoundsException.class, () -> ring.get(-1));
        assertThrows(IndexOutOfBoundsException.class, () -> ring.get(1));
        assertThrows(IndexOutOfBoundsException.class, () -> ring.add(2, "z"));
        assertThrows(IndexOutOfBoundsException.class, () -> ring.remove(1));

        ring.add("b");
        assertThrows(IllegalStateException.class, () -> ring.add("c"));
        assertEquals(List.of("a", "b"), ring);
    }
}
