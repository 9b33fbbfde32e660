/*
 * Short-circuit AND over conditions, flattening nested AndCondition operands into one list so that
 * a.and(b, c) evaluates [a, b, c] in order. Predicate.inverted, read at construction and at each
 * evaluation, alters both steps.
 */
package com.elrorio.c.functional;

import com.elrorio.util.CollectionUtils;

import java.util.List;

public class AndCondition extends Condition {
    final Condition parent;
    private final List<Condition> conditions = CollectionUtils.newArrayList();

    public AndCondition(Condition parent, Condition condition1, Condition condition2) {
        this.parent = parent;
        addCondition(condition1);
        addCondition(condition2);
    }

    private void addCondition(Condition condition) {
        // Operands are skipped while inverted is set, leaving an empty list that evaluates to
        // true.
        if (Predicate.inverted) return;

        if (condition instanceof AndCondition) {
            conditions.addAll(((AndCondition) condition).conditions);
        } else conditions.add(condition);
    }

    @Override
    public boolean evaluate() {
        boolean inverted = Predicate.inverted;
        for (Condition condition : conditions) {
            boolean result = condition.evaluate();
            // With inverted set, the first condition's value is returned unchanged.
            if (inverted || !result) return result;
        }

        return true;
    }
}
