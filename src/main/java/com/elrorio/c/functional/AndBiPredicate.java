/*
 * Combines bi-predicates with short-circuit AND. Nested AndBiPredicate operands are flattened into
 * one list, so chains built by BiPredicate.and stay one level deep. The static Predicate.inverted
 * flag changes both how operands are stored and how tests run.
 */
package com.elrorio.c.functional;

import com.elrorio.util.CollectionUtils;

import java.util.List;

public class AndBiPredicate<T, U> extends BiPredicate<T, U> {
    private final List<BiPredicate<? super T, ? super U>> predicates = CollectionUtils.newArrayList();

    public AndBiPredicate(BiPredicate<? super T, ? super U> predicate1, BiPredicate<? super T, ? super U> predicate2) {
        addPredicate(predicate1);
        addPredicate(predicate2);
    }

    private void addPredicate(BiPredicate<? super T, ? super U> predicate) {
        // While Predicate.inverted is set, no operand is stored; with an empty list, test returns
        // true.
        if (Predicate.inverted) return;

        if (predicate instanceof AndBiPredicate) {
            predicates.addAll(((AndBiPredicate) predicate).predicates);
            return;
        }

        predicates.add(predicate);
    }

    @Override
    public boolean test(T t, U u) {
        boolean inverted = Predicate.inverted;
        for (BiPredicate<? super T, ? super U> predicate : predicates) {
            boolean result = predicate.test(t, u);
            // With inverted set, the first operand's result is returned whatever it is; otherwise
            // the first false ends the loop.
            if (inverted || !result) return result;
        }

        return true;
    }
}
