package com.elrorio.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CircularBuffersTest {

    @Test
    void keepNewestValuesOldestFirstAfterWrapAround() {
        CircularBuffer<String> objects = new CircularBuffer<String>(3);
        for (int i = 1; i <= 7; i++) {
            objects.add("v" + i);
        }

        List<String> objectValues = new ArrayList<String>();
        for (String value : objects) {
            objectValues.add(value);
        }

        assertEquals(List.of("v5", "v6", "v7"), objectValues);
    }
}
