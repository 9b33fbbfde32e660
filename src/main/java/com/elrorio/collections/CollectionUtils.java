/*
 * Provides filtering, counting, first-match, collecting, array-conversion, last-element and
 * copying helpers. Each Collection or array overload turns its input into an iterator, through
 * iterator() or ArrayIterators.of, and delegates to the Iterator overload, which does the work.
 * Filtering goes through FilterIterator.filter, and toList and toArray wrap the input in
 * MappingIterator.map and fill a ListCollector. Every Iterator overload advances the iterator it
 * is given, so the caller can't reuse it from the start.
 */
package com.elrorio.collections;

import com.elrorio.util.Copyable;
import com.elrorio.c.functional.BiPredicate;
import com.elrorio.util.functional.Collector;
import com.elrorio.c.functional.Condition;
import com.elrorio.c.functional.IdentityTransform;
import com.elrorio.util.functional.ListCollector;
import com.elrorio.c.functional.Predicate;
import com.elrorio.c.functional.Transform;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionUtils {
    /** Opaque flow flag; 0 by default. */
    public static int state;

    /**
     * Drains the filtered view into a new list and keeps the accepted elements in source order.
     */
    public static <T> List<T> filter(Iterator<T> iterator, Predicate<? super T> predicate) {
        List<T> list = com.elrorio.util.CollectionUtils.newArrayList();
        for(Iterator<T> itr = FilterIterator.filter(iterator, predicate); itr.hasNext();) {
            list.add(itr.next());
        }

        return list;
    }

    public static <T> List<T> filter(Collection<T> collection, Predicate<? super T> predicate) {
        return filter(collection.iterator(), predicate);
    }

    public static <T> List<T> filter(T[] array, Predicate<? super T> predicate) {
        return filter(ArrayIterators.of(array), predicate);
    }

    public static <T> int count(Iterator<T> iterator, Predicate<? super T> predicate) {
        int count = 0;
        // count rises in the loop update, once for each element the filtered iterator returns.
        for(Iterator<T> itr = FilterIterator.filter(iterator, predicate); itr.hasNext(); count++) {
            itr.next();
        }

        return count;
    }

    public static <T> int count(Collection<T> collection, Predicate<? super T> predicate) {
        return count(collection.iterator(), predicate);
    }

    public static <T> int count(T[] array, Predicate<? super T> predicate) {
        return count(ArrayIterators.of(array), predicate);
    }

    /**
     * Reads at most one element from the filtered view, so elements after the first match stay
     * unconsumed.
     */
    public static <T> T firstOrDefault(Iterator<T> iterator, Predicate<? super T> predicate, T defaultValue) {
        Iterator<T> filtered = FilterIterator.filter(iterator, predicate);
        return filtered.hasNext() ? filtered.next() : defaultValue;
    }

    public static <T> T firstOrDefault(Collection<T> collection, Predicate<? super T> predicate, T defaultValue) {
        return firstOrDefault(collection.iterator(), predicate, defaultValue);
    }

    public static <T> T firstOrDefault(T[] array, Predicate<? super T> predicate, T defaultValue) {
        return firstOrDefault(ArrayIterators.of(array), predicate, defaultValue);
    }

    /**
     * Returns null when nothing matches, which can't be told apart from a matching null element.
     */
    public static <T> T first(Iterator<T> iterator, Predicate<? super T> predicate) {
        return firstOrDefault(iterator, predicate, (T) null);
    }

    public static <T> T first(Collection<T> collection, Predicate<? super T> predicate) {
        return first(collection.iterator(), predicate);
    }

    public static <T> T first(T[] array, Predicate<? super T> predicate) {
        return first(ArrayIterators.of(array), predicate);
    }

    /**
     * The condition is checked before hasNext on every pass, so once it turns false no further
     * element is read; it is checked again after each accepted element.
     */
    public static <T, U extends Collector<? super T>> U collectInto(Iterator<T> iterator, U collection, Condition condition) {
        while(condition.evaluate() && iterator.hasNext()) {
            collection.accept(iterator.next());
        }

        return collection;
    }

    public static <T, U extends Collector<? super T>> U collectInto(Collection<T> collection, U collection2, Condition condition) {
        return collectInto(collection.iterator(), collection2, condition);
    }

    public static <T, U extends Collector<? super T>> U collectInto(T[] array, U collection, Condition condition) {
        return collectInto(ArrayIterators.of(array), collection, condition);
    }

    /**
     * Uses Condition.ALWAYS as the condition checked on every pass.
     */
    public static <T, U extends Collector<? super T>> U collectInto(Iterator<T> iterator, U collector) {
        return collectInto(iterator, collector, Condition.ALWAYS);
    }

    public static <T, U extends Collector<? super T>> U collectInto(Collection<T> collection, U collection2) {
        return collectInto(collection.iterator(), collection2);
    }

    public static <T, U extends Collector<? super T>> U collectInto(T[] array, U collection) {
        return collectInto(ArrayIterators.of(array), collection);
    }

    /**
     * Maps each element through IdentityTransform to view it as U and collects into a fresh
     * ListCollector, which is itself returned as the list.
     */
    public static <T, U> List<U> toList(Iterator<T> iterator) {
        return collectInto(MappingIterator.map(iterator, new IdentityTransform<T, U>()), new ListCollector());
    }

    public static <T, U> List<U> toList(Collection<T> collection) {
        return toList(collection.iterator());
    }

    public static <T, U> List<U> toList(T[] array) {
        return toList(ArrayIterators.of(array));
    }

    public static <T, R> R[] toArray(Iterator<T> iterator, Class<R> type, Transform<? super T, ? extends R> transform) {
        // Transforms and buffers everything first, because the array length must be known before
        // the array is allocated.
        List<R> list = toList(MappingIterator.map(iterator, transform));
        // Array.newInstance makes an array of exactly list.size() with component type R, so
        // toArray fills it in place; three strings with String.class give a String[3].
        return list.toArray((R[])Array.newInstance(type, list.size()));
    }

    public static <T, R> R[] toArray(Collection<T> collection, Class<R> type, Transform<? super T, ? extends R> transform) {
        return toArray(collection.iterator(), type, transform);
    }

    public static <T, R> R[] toArray(Collection<T> collection, Class<R> type) {
        // With an identity transform, every element must already be an instance of type, or
        // storing it into the array throws ArrayStoreException.
        return toArray(collection, type, new IdentityTransform<T, R>());
    }

    public static <T, R> R[] toArray(Iterator<T> iterator, Class<R> type) {
        return toArray(iterator, type, new IdentityTransform<T, R>());
    }

    public static <T, R> R[] toArray(T[] array, Class<R> type) {
        return toArray(ArrayIterators.of(array), type);
    }

    public static <T, U> Collection<T> filterBy(Iterator<T> iterator, Collection<U> collection, BiPredicate<? super T, ? super U> predicate) {
        // Each element is tested by a CollectionFilter built from the second collection and the
        // bi-predicate, wrapped by Predicate.of.
        return filter(iterator, Predicate.of(new CollectionFilter(collection, predicate, null)));
    }

    public static <T, U> Collection<T> filterBy(Collection<T> coll, Collection<U> collection, BiPredicate<? super T, ? super U> predicate) {
        return filterBy(coll.iterator(), collection, predicate);
    }

    public static <T, U> Collection<T> retainMatching(Iterator<T> iterator, Collection<U> collection, BiPredicate<? super T, ? super U> predicate) {
        // Hands the CollectionFilter to filter directly instead of wrapping it with Predicate.of
        // as filterBy does.
        return filter(iterator, new CollectionFilter(collection, predicate, null));
    }

    public static <T, U> Collection<T> retainMatching(Collection<T> coll, Collection<U> collection, BiPredicate<? super T, ? super U> predicate) {
        return retainMatching(coll.iterator(), collection, predicate);
    }

    public static <T> T last(Iterator<T> iterator) {
        // Starts at null, so an empty iterator yields null; otherwise the whole iterator is read
        // and its final element kept.
        T result = null;
        while(iterator.hasNext()) {
            result = iterator.next();
        }

        return result;
    }

    public static <T> T last(Collection<T> collection) {
        return last(collection.iterator());
    }

    public static <T extends Copyable<T>> List<T> copyEach(Iterator<T> collection) {
        List<T> copies = com.elrorio.util.CollectionUtils.newArrayList();
        while(collection.hasNext()) {
            T each = collection.next();
            // Calls copy on each element in order; a null element throws NullPointerException
            // here.
            copies.add(each.copy());
        }

        return copies;
    }

    public static <T extends Copyable<T>> List<T> copyEach(Collection<T> collection) {
        return copyEach(collection.iterator());
    }

    public static <T extends Copyable<T>> List<T> copyEach(T[] array) {
        return copyEach(ArrayIterators.of(array));
    }

    /**
     * Private, so the class holds only static helpers and can't be instantiated.
     */
    private CollectionUtils() { }
}
