/*
 * Predicate that accepts every input, null included, by returning true.
 */
package com.elrorio.c.functional;

public class TruePredicate<T> extends Predicate<T> {

  @Override
  public boolean test(Object elem) {
    return true;
  }
}
