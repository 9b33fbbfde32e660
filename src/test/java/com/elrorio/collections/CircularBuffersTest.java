package com.elrorio.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CircularBuffersTest {

    @Test
    void keepNewestValuesOldestFirstAfterWrapAround() {
        CircularBuffer<String> objects = new CircularBuffer<String>(3);
        IntCircularBuffer ints = new IntCircularBuffer(3);
        LongCircularBuffer longs = new LongCircularBuffer(3);
        for (int i = 1; i <= 7; i++) {
            objects.add("v" + i);
            ints.add(i);
            longs.add(i * 10000000000L);
        }

        List<String> objectValues = new ArrayList<String>();
        for (String value : objects) {
            objectValues.add(value);
        }
        List<Integer> intValues = new ArrayList<Integer>();
        for (IntSource source = ints.source(); source.hasMore();) {
            intValues.add(source.nextInt());
        }
        List<Long> longValues = new ArrayList<Long>();
        for (LongSource source = longs.source(); source.hasMore();) {
            longValues.add(source.nextLong());
        }

        assertEquals(List.of("v5", "v6", "v7"), objectValues);
        assertEquals(List.of(5, 6, 7), intValues);
        assertEquals(List.of(50000000000L, 60000000000L, 70000000000L), longValues);
    }
}
