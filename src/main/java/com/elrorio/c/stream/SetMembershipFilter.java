/*
 * Accepts an item only when its toString form is contained in owner.keys.
 */
package com.elrorio.c.stream;

import com.elrorio.c.functional.Predicate;

class SetMembershipFilter extends Predicate<Object> {
   final PropertyStoreAdapter owner;

   SetMembershipFilter(PropertyStoreAdapter owner) {
      this.owner = owner;
   }

   @Override
   public boolean test(Object item) {
      return owner.keys.contains(item.toString());
   }
}
