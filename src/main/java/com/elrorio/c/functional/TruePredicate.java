package com.elrorio.c.functional;

/**
* A {@link Predicate} that always returns {@code true} for any given input.
* 
* @param <T>
*           the type of the input to the predicate
*/
public class TruePredicate<T> extends Predicate<T> {

  @Override
  public boolean test(Object elem) {
    return true;
  }
}
