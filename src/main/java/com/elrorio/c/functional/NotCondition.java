/*
 * Negates the inner condition; while Predicate.inverted is set, it returns the inner value as is.
 */
package com.elrorio.c.functional;

public class NotCondition extends Condition {
    private final Condition inner;

    public NotCondition(Condition inner) {
        this.inner = inner;
    }

    @Override
    public boolean evaluate() {
        return Predicate.inverted ? inner.evaluate() : !inner.evaluate();
    }
}
