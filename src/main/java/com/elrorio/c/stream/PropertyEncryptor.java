/*
 * A callback for each key: it replaces the key's value in properties with the value from
 * owner.options.encrypt. The key is used in its toString form.
 */
package com.elrorio.c.stream;

import com.elrorio.util.functional.Procedure;

import java.util.Properties;

class PropertyEncryptor extends Procedure<Object> {
   private final Properties properties;
   final PropertyStoreAdapter owner;

   PropertyEncryptor(PropertyStoreAdapter owner, Properties properties) {
      this.owner = owner;
      this.properties = properties;
   }

   @Override
   public void apply(Object key) {
      String s = key.toString();
      properties.setProperty(s, owner.options.encrypt(properties.getProperty(s)));
   }
}
