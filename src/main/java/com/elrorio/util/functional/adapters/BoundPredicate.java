/*
 * Adapts a two-argument predicate to one argument by fixing its first argument at construction;
 * each test passes the stored value first and the tested value second.
 */
package com.elrorio.util.functional.adapters;

import com.elrorio.c.functional.BiPredicate;
import com.elrorio.c.functional.Predicate;

public class BoundPredicate<F, S> extends Predicate<S> {
   
   private final BiPredicate<? super F, ? super S> biPredicate;
   private final F boundValue;
   
   public BoundPredicate(BiPredicate<? super F, ? super S> biPredicate, F boundValue) {
      this.biPredicate = biPredicate;
      this.boundValue = boundValue;
   }
   
   @Override
   public boolean test(S secondValue) {
      return biPredicate.test(boundValue, secondValue);
   }
}
