/*
 * Condition whose evaluate returns true on every call; Condition.ALWAYS holds an instance.
 */
package com.elrorio.c.functional;

final class AlwaysTrueCondition extends Condition {
    @Override
    public boolean evaluate() {
        return true;
    }
}
