/*
 * Reads key=value message lines from UTF-8 files at URLs into a Hashtable and answers lookups from
 * it. The constructor records the base URL and then either loads the given URL at once or leaves
 * loading to loadLocalized. loadLocalized resolves a language-specific file such as
 * messages_de.properties against the base URL and falls back to messages.properties when that
 * cannot be opened. Both loaders share one parsing rule, and a later entry overwrites an earlier
 * one with the same key, also across calls. Missing keys give an empty string or the caller's
 * default.
 */
package com.elrorio.ftpapplet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

public class PropertyLoader {
   private FtpBrowser owner = null;
   private String path = null;
   private static String encoding;
   private Hashtable<String, String> properties = null;
   private URL baseUrl = null;
   private final static String[] strings;
   private static String defaultPath;

   /**
    * Exceptions from loading are printed and swallowed, so an unreadable URL leaves an empty table
    * instead of failing construction.
    */
   public PropertyLoader(URL url, FtpBrowser owner, boolean loadNow) {
      this.path = defaultPath;
      this.owner = owner;
      this.properties = new Hashtable<>();

      try {
         URL source = url;
         if (!FtpBrowser.debugFlag) {
            this.baseUrl = url;
            // Without loadNow only the base URL is kept, and the table stays empty until
            // loadLocalized or loadProperties is called.
            if (!loadNow) {
               return;
            }

            source = url;
         }

         this.loadProperties(source);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void loadLocalized() throws Exception {
      boolean debug = FtpBrowser.debugFlag;
      PropertyLoader loader;
      // When the language parameter is set, the path gains a suffix: language fr turns messages
      // into messages_fr. The suffix is stored in this.path, so it carries into later calls.
      if (debug || this.owner.getParameterOrProperty(strings[0]) != null) {
         loader = this;
         loader.path = this.path + "_" + this.owner.getParameterOrProperty(strings[0]);
      }

      InputStream stream = null;

      // new URL(base, "messages_fr.properties") resolves against the base and replaces its last
      // path segment. Only an IOException triggers the fallback to the default file, and if that
      // open fails too, the exception reaches the caller.
      try {
         stream = (new URL(this.baseUrl, this.path + strings[1])).openStream();
      } catch (IOException e) {
         e.printStackTrace();
         stream = (new URL(this.baseUrl, defaultPath + strings[1])).openStream();
      }

      // Decodes with the static UTF-8 encoding, so non-ASCII messages must be saved in that
      // charset.
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream, encoding));
      String line = null;

      while((line = reader.readLine()) != null) {
         String trimmed = line.trim();
         if (debug) {
            return;
         }

         int length = trimmed.length();
         String text = trimmed;
         String separator = "=";
         // Lines are trimmed and blank ones skipped. A line containing # but no = is skipped,
         // while one holding both is still split. For example, "title = Files # main" stores title
         // with the value "Files # main".
         if (!debug) {
            if (length == 0) {
               continue;
            }

            text = trimmed;
            separator = "=";
            if (!debug) {
               if (trimmed.contains("#")) {
                  if (!trimmed.contains("=")) {
                     continue;
                  }

                  text = trimmed;
                  separator = "=";
               }
            }
         }

         // Only lines that split into exactly two parts are stored. "a=b=c" gives three parts, and
         // "key=" gives one because split drops trailing empty strings, so both are ignored. "=x"
         // is stored under an empty key.
         String[] parts = text.split(separator);
         if (!debug && parts.length == 2) {
            this.properties.put(parts[0].trim(), parts[1].trim());
         }

         if (debug) {
            break;
         }
      }

      reader.close();
   }

   /**
    * Same parsing as loadLocalized, but it reads the given URL directly, with no language suffix
    * and no fallback. Open and read errors reach the caller.
    */
   public void loadProperties(URL url) throws Exception {
      boolean debug = FtpBrowser.debugFlag;
      BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), encoding));
      String line = null;

      while((line = reader.readLine()) != null) {
         String trimmed = line.trim();
         if (debug) {
            return;
         }

         int length = trimmed.length();
         String text = trimmed;
         String separator = "=";
         if (!debug) {
            if (length == 0) {
               continue;
            }

            text = trimmed;
            separator = "=";
            if (!debug) {
               if (trimmed.contains("#")) {
                  if (!trimmed.contains("=")) {
                     continue;
                  }

                  text = trimmed;
                  separator = "=";
               }
            }
         }

         String[] parts = text.split(separator);
         if (!debug && parts.length == 2) {
            this.properties.put(parts[0].trim(), parts[1].trim());
         }

         if (debug) {
            break;
         }
      }

      reader.close();
   }

   /**
    * A stored value comes from a trimmed line, so it ends in a non-space character and is never
    * empty. An empty result therefore means the key is absent.
    */
   public String getProperty(String key) {
      Hashtable table = this.properties;
      String lookup = key;
      if (!FtpBrowser.debugFlag) {
         if (!table.containsKey(key)) {
            return "";
         }

         table = this.properties;
         lookup = key;
      }

      return (String)table.get(lookup);
   }

   /**
    * Same lookup, but a missing key yields the caller's default, which may be null.
    */
   public String getPropertyOrDefault(String key, String defaultValue) {
      Hashtable table = this.properties;
      String lookup = key;
      if (!FtpBrowser.debugFlag) {
         if (!table.containsKey(key)) {
            return defaultValue;
         }

         table = this.properties;
         lookup = key;
      }

      return (String)table.get(lookup);
   }

   /**
    * A one-character string has that character XORed with 0x26; longer strings come back unchanged
    * as a char array.
    */
   private static char[] decryptChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length < 2) {
         chars[0] ^= 0x26;
      }

      return chars;
   }

   // Reverses the XOR obfuscation applied to string literals.
   private static String decryptString(char[] chars) {
      // Overwrites the array in place, XORing each char with a key picked by its index modulo 5.
      int length = chars.length;

      for (int i = 0; length > i; ++i) {
         char c = chars[i];
         int key;
         switch (i % 5) {
         case 0:
            key = 33;
            break;
         case 1:
            key = 109;
            break;
         case 2:
            key = 21;
            break;
         case 3:
            key = 100;
            break;
         default:
            key = 38;
         }

         chars[i] = (char) (c ^ key);
      }

      return new String(chars).intern();
   }

   static {
      // Index 0 names the parameter that selects the language. Index 1 is the extension appended
      // to both the localized and the default path.
      String[] values = new String[]{"language", ".properties"};
      strings = values;
      defaultPath = "messages";
      encoding = "UTF-8";
   }
}
