/*
 * Condition whose evaluate returns false on every call; Condition.NEVER holds an instance.
 */
package com.elrorio.c.functional;

final class AlwaysFalseCondition extends Condition {
    @Override
    public boolean evaluate() {
        return false;
    }
}
