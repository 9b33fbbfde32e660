package com.elrorio.collections;

import com.elrorio.util.Checks;
import com.elrorio.c.functional.Predicate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Filtered iterator.
 */
public class FilterIterator<T> implements Iterator<T> {

    /**
     * Wrap an existing iterator as a filtered iterator.
     *
     * @param iterator  Iterator to filter
     * @param predicate matcher to use when filtering elements
     * @param <T>       item type
     * @return new filtered iterator instance
     */
    public static <T> Iterator<T> filter(Iterator<? extends T> iterator, final Predicate<? super T> predicate) {
        return new FilterIterator<T>(iterator, predicate);
    }

    /**
     * Wrap an existing collection as a filtered iterator.
     *
     * @param collection source items collection
     * @param predicate  matcher to use when filtering elements
     * @param <T>        item type
     * @return new filtered iterator instance
     */
    public static <T> Iterator<T> filter(Collection<? extends T> collection, Predicate<? super T> predicate) {
        return filter(collection.iterator(), predicate);
    }

    /**
     * Wrap an existing enumeration as a filtered iterator.
     *
     * @param enumeration source items enumeration
     * @param predicate   matcher to use when filtering elements
     * @param <T>         item type
     * @return new filtered iterator instance
     */
    public static <T> Iterator<T> filter(Enumeration<T> enumeration, Predicate<? super T> predicate) {
        return filter(EnumerationIterator.of(enumeration), predicate);
    }

    /**
     * Wrap an existing array as a filtered iterator.
     *
     * @param array     source items array
     * @param predicate matcher to use when filtering elements
     * @param <T>       item type
     * @return new filtered iterator instance
     */
    public static <T> Iterator<T> filter(T[] array, Predicate<? super T> predicate) {
        return filter(ArrayIterators.of(array), predicate);
    }

    private final Iterator<? extends T> source;
    private final Predicate<? super T> predicate;
    private T nextItem;
    private boolean loaded;
    private boolean removable;
    private static final String MESSAGE;

    // decodes the message text
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        MESSAGE = new String(chars).intern();
    }

    public FilterIterator(Iterator<? extends T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    public boolean hasNext() {
        int state = CollectionUtils.state;
        boolean result = this.loaded;
        if (state == 0) {
            if (!result) {
                result = advance();
                if (state != 0) {
                    return result;
                }
                if (!result) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public T next() {
        Object result = this;
        if (CollectionUtils.state == 0) {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            loaded = false;
            removable = true;
            result = takeNext();
        }
        return (T) result;
    }

    public void remove() {
        Checks.require(removable, MESSAGE);

        source.remove();
        removable = false;
    }

    private T takeNext() {
        T result = nextItem;
        nextItem = null;
        return result;
    }

    private boolean advance() {
        int state = CollectionUtils.state;
        boolean result;
        while (true) {
            if (source.hasNext()) {
                result = loaded;
                if (state != 0) {
                    break;
                }
                if (!result) {
                    nextItem = source.next();
                    loaded = predicate.test(nextItem);
                    continue;
                }
            }
            removable = false;
            result = loaded;
            break;
        }

        if (state == 0) {
            if (!result) {
                nextItem = null;
            }
            result = loaded;
        }
        return result;
    }
}
