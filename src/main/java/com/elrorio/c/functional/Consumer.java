/*
 * Abstract single-value action; andThen wraps this consumer and the given one in a DualConsumer.
 */
package com.elrorio.c.functional;

public abstract class Consumer<V> {
   
   public abstract void accept(V v);
   
   public Consumer<V> andThen(Consumer<? super V> toConsumer) {
      return new DualConsumer<V>(this, toConsumer, null);
   }
}
