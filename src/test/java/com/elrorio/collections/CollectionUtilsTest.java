package com.elrorio.collections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.elrorio.c.functional.BiPredicate;
import com.elrorio.c.functional.Predicate;
import com.elrorio.c.functional.Transform;

class CollectionUtilsTest {

    private static final Predicate<String> LONG_WORD = new Predicate<String>() {
        @Override
        public boolean test(String value) {
            return value.length() > 3;
        }
    };

    private static final List<String> WORDS = List.of("ant", "bison", "cat", "dingo", "eel", "ferret");

    @Test
    void filterCountFirstAndLast() {
        assertEquals(List.of("bison", "dingo", "ferret"), CollectionUtils.filter(WORDS, LONG_WORD));
        assertEquals(3, CollectionUtils.count(WORDS.toArray(new String[0]), LONG_WORD));
        assertEquals("bison", CollectionUtils.first(WORDS, LONG_WORD));
        assertNull(CollectionUtils.first(List.of("ant", "cat"), LONG_WORD));
        assertEquals("none", CollectionUtils.firstOrDefault(List.of("ant"), LONG_WORD, "none"));
        assertEquals("ferret", CollectionUtils.last(WORDS));
    }

    @Test
    void toListAndMappedToArray() {
        Transform<String, Integer> length = new Transform<String, Integer>() {
            @Override
            public Integer apply(String value) {
                return value.length();
            }
        };

        assertEquals(WORDS, CollectionUtils.toList(WORDS));
        assertArrayEquals(new Integer[] {3, 5, 3, 5, 3, 6}, CollectionUtils.toArray(WORDS, Integer.class, length));
    }

    @Test
    void retainMatchingKeepsAndFilterByDropsWhatMatchesTheOtherCollection() {
        BiPredicate<String, Character> startsWith = new BiPredicate<String, Character>() {
            @Override
            public boolean test(String word, Character initial) {
                return word.charAt(0) == initial;
            }
        };
        List<Character> initials = List.of('c', 'e');

        assertEquals(List.of("cat", "eel"), CollectionUtils.retainMatching(WORDS, initials, startsWith));
        assertEquals(List.of("ant", "bison", "dingo", "ferret"), CollectionUtils.filterBy(WORDS, initials, startsWith));
    }

    @Test
    void filterIteratorRemovesTheReturnedElementFromItsSource() {
        List<String> words = new ArrayList<String>(WORDS);
        Iterator<String> longWords = FilterIterator.filter(words, LONG_WORD);
        longWords.next();
        longWords.remove();

        assertEquals(List.of("ant", "cat", "dingo", "eel", "ferret"), words);
    }
}
