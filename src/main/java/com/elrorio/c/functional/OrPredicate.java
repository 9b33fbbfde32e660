/*
 * Predicate that passes when any of its member predicates passes, trying them in insertion order
 * and stopping at the first match.
 */
package com.elrorio.c.functional;

import com.elrorio.util.CollectionUtils;

import java.util.List;

public class OrPredicate<T> extends Predicate<T> {
   
   private final List<Predicate<? super T>> predicates = CollectionUtils.newArrayList();
   
   public OrPredicate(Predicate<? super T> first, Predicate<? super T> second) {
      addPredicate(first);
      addPredicate(second);
   }
   
   @Override
   public boolean test(T object) {
      for (Predicate<? super T> predicate : predicates) {
         if (predicate.test(object))
            return true;
      }
      
      return false;
   }
   
   private void addPredicate(Predicate<? super T> predicate) {
      // A nested OrPredicate is flattened by copying its current members, so (a or b) or c holds
      // [a, b, c] rather than a two-level tree.
      boolean isOr = predicate instanceof OrPredicate;
      boolean callAdd = true;
      if (callAdd) {
         if (isOr) {
            callAdd = false;
            predicates.addAll(((OrPredicate<? super T>) predicate).predicates);
         }
      }
      if (callAdd) {
         predicates.add(predicate);
      }
   }
}
