package com.elrorio.collections;

import com.elrorio.c.functional.Transform;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Wrapping iterator which maps items from source to destination form on demand.
 */
public class MappingIterator<A, R> implements Iterator<R> {

    /**
     * Wrap an existing iterator as a mapping iterator.
     *
     * @param iterator Iterator to wrap
     * @param mapper   Transform to use when mapping elements
     * @param <A>      source items type
     * @param <R>      destination items type
     * @return new mapping iterator instance
     */
    public static <A, R>  Iterator<R> map(Iterator<? extends A> iterator, Transform<? super A, ? extends R> mapper) {
        return new MappingIterator<A, R>(iterator, mapper);
    }

    /**
     * Wrap an existing collection as a mapping iterator.
     *
     * @param collection Collection providing source items
     * @param mapper     Transform to use when mapping elements
     * @param <A>        source items type
     * @param <R>        destination items type
     * @return new mapping iterator instance
     */
    public static <A, R>  Iterator<R> map(Collection<? extends A> collection, Transform<? super A, ? extends R> mapper) {
        return map(collection.iterator(), mapper);
    }

    /**
     * Wrap an existing enumeration as a mapping iterator.
     *
     * @param enumeration Enumeration providing source items
     * @param mapper      Transform to use when mapping elements
     * @param <A>         source items type
     * @param <R>         destination items type
     * @return new mapping iterator instance
     */
    public static <A, R>  Iterator<R> map(Enumeration<A> enumeration, Transform<? super A, ? extends R> mapper) {
        return map(EnumerationIterator.of(enumeration), mapper);
    }

    /**
     * Wrap an existing array as a mapping iterator.
     *
     * @param array  Array providing source items
     * @param mapper Transform to use when mapping elements
     * @param <A>    source items type
     * @param <R>    destination items type
     * @return new mapping iterator instance
     */
    public static <A, R>  Iterator<R> map(A[] array, Transform<? super A, ? extends R> mapper) {
        return map(ArrayIterators.of(array), mapper);
    }

    private final Iterator<? extends A> source;
    private final Transform<? super A, ? extends R> mapper;


    public MappingIterator(Iterator<? extends A> source, Transform<? super A,? extends R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    public boolean hasNext() {
        return source.hasNext();
    }

    public R next() {
        return mapper.apply(source.next());
    }

    public void remove() {
        source.remove();
    }
}
