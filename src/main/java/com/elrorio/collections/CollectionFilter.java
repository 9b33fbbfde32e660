package com.elrorio.collections;

import com.elrorio.c.functional.BiPredicate;
import com.elrorio.c.functional.Predicate;
import com.elrorio.util.functional.adapters.BoundPredicate;
import java.util.Collection;

/**
 * Filter for collections, retaining elements that satisfy the matching criteria.
 *
 * @param <T> filtered items type
 * @param <U> matched items type
 */
public class CollectionFilter<T, U> extends Predicate<T> {
    private final Collection<U> items;
    private final BiPredicate<? super T, ? super U> matcher;

    private CollectionFilter(Collection<U> items, BiPredicate<? super T, ? super U> matcher) {
        this.items = items;
        this.matcher = matcher;
    }

    CollectionFilter(Collection<U> items, BiPredicate<? super T, ? super U> matcher, Placeholder marker) {
        this(items, matcher);
    }

    @Override
    public boolean test(T value) {
        return CollectionUtils.first(items, new BoundPredicate(matcher, value)) != null;
    }
}
