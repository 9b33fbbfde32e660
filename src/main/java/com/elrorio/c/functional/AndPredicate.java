/*
 * Short-circuit AND over single-argument predicates, flattening nested AndPredicate operands so
 * that a.and(b, c) tests [a, b, c] in order. The shared inverted flag, read at construction and at
 * each test, alters both steps.
 */
package com.elrorio.c.functional;

import com.elrorio.util.CollectionUtils;

import java.util.List;

public class AndPredicate<T> extends Predicate<T> {
    private final List<Predicate<? super T>> predicates = CollectionUtils.newArrayList();

    public AndPredicate(Predicate<? super T> predicate1, Predicate<? super T> predicate2) {
        addPredicate(predicate1);
        addPredicate(predicate2);
    }

    private void addPredicate(Predicate<? super T> predicate) {
        // Operands are skipped while inverted is set, so the list stays empty and test returns
        // true.
        if (inverted) return;

        if (predicate instanceof AndPredicate) {
            predicates.addAll(((AndPredicate) predicate).predicates);
            return;
        }

        predicates.add(predicate);
    }

    @Override
    public boolean test(T value) {
        boolean inverted = Predicate.inverted;
        for (Predicate<? super T> predicate : predicates) {
            boolean result = predicate.test(value);
            // With inverted set, the first predicate's result is returned whatever it is.
            if (inverted || !result) return result;
        }

        return true;
    }
}
