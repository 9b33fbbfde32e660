/*
 * Registry of cipher entries keyed by case-insensitive name, each holding a JCE transformation and
 * a key size, used to build javax.crypto.Cipher objects. createEncipher and createDecipher ask an
 * IKeyFactory for a key matching the entry's algorithm and size and for an IV as long as the
 * cipher's block size, then initialize the cipher in that mode. getGlobalInstance lazily builds
 * one shared factory, and the copy constructor starts a new one from another's entries.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Checks;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherFactory {
    /**
     * Created lazily in getGlobalInstance under the class lock.
     */
    private static CipherFactory instance;

    /**
     * Keys are upper-cased names and values are Entry objects; because every lookup upper-cases
     * too, "aes128-cbc" and "AES128-CBC" reach the same entry.
     */
    private final HashMap entries = new HashMap();

    private static final String[] strings;

    // Decodes the message strings.
    static {
        // Two messages built the same way as elsewhere, with masks 17, 24, 47, 28 and 41 chosen by
        // position modulo 5: strings[1] for a duplicate add and strings[0] for an unknown name.
        String[] decoded = new String[2];
        char[] chars = "".toCharArray();
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; ++i) {
            char c = buffer[i];
            int mask;
            switch (i % 5) {
                case 0: {
                    mask = 17;
                    break;
                }
                case 1: {
                    mask = 24;
                    break;
                }
                case 2: {
                    mask = 47;
                    break;
                }
                case 3: {
                    mask = 28;
                    break;
                }
                default: {
                    mask = 41;
                    break;
                }
            }
            buffer[i] = (char)(c ^ mask);
        }
        String text = new String(chars).intern();
        length = length;
        decoded[0] = text;
        chars = "".toCharArray();
        length = chars.length;
        buffer = chars;
        for (int i = 0; (length = length) > i; ++i) {
            char c = buffer[i];
            int mask;
            switch (i % 5) {
                case 0: {
                    mask = 17;
                    break;
                }
                case 1: {
                    mask = 24;
                    break;
                }
                case 2: {
                    mask = 47;
                    break;
                }
                case 3: {
                    mask = 28;
                    break;
                }
                default: {
                    mask = 41;
                    break;
                }
            }
            buffer[i] = (char)(c ^ mask);
        }
        String text2 = new String(chars).intern();
        length = length;
        decoded[1] = text2;
        strings = decoded;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized CipherFactory getGlobalInstance() {
        CipherFactory cipherFactory = instance;
        if (!KeyPairSpec.invertFlag) {
            if (cipherFactory == null) {
                CipherFactory.instance = new CipherFactory();
            }
            cipherFactory = CipherFactory.instance;
        }
        return cipherFactory;
    }

    public CipherFactory() {
    }

    public CipherFactory(CipherFactory other) {
        Checks.checkNotNull(other);
        // Entries are shared with the source, which is safe to do only because Entry fields are
        // final.
        entries.putAll(other.entries);
    }

    public void add(String name, String algorithm, int prefferedKeyLength) {
        // A duplicate that differs only in case is refused too; a null name throws
        // NullPointerException from toUpperCase inside contains.
        Checks.checkArgument(!contains(name), strings[1]);
        // The Entry keeps the name as given, while the map key is its upper-case form.
        entries.put(name.toUpperCase(), new Entry(name, algorithm, prefferedKeyLength));
    }

    public void remove(String name) {
        Checks.checkArgument(contains(name), strings[0]);
        entries.remove(name.toUpperCase());
    }

    public void clear() {
        entries.clear();
    }

    public boolean contains(String name) {
        return entries.containsKey(name.toUpperCase());
    }

    public Cipher createCipher(String name) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Returns an uninitialized cipher; the caller must call init before use.
        return getEntry(name).createCipher();
    }

    public Cipher createEncipher(String name, IKeyFactory keyFactory) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return getEntry(name).createCipher(keyFactory, Cipher.ENCRYPT_MODE);
    }

    public Cipher createDecipher(String name, IKeyFactory keyFactory) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return getEntry(name).createCipher(keyFactory, Cipher.DECRYPT_MODE);
    }

    public String getAlgorithm(String name) {
        return getEntry(name).getAlgorithm();
    }

    public int getKeySize(String name) {
        return getEntry(name).getKeySize();
    }

    private Entry getEntry(String name) {
        // Unknown names fail here with strings[0] before the map lookup and cast.
        Checks.checkArgument(contains(name), strings[0]);
        return (Entry)entries.get(name.toUpperCase());
    }

    /**
     * Immutable description of one cipher: display name, full JCE transformation, bare algorithm
     * and key size.
     */
    public static class Entry {
        private static final char algorithmSeparator = '/';

        private final String name;
        private final String algorithm;
        private final String jceName;
        private final int keySize;

        /**
         * Message for the key-size check, built with masks 51, 32, 6, 109 and 50 by position
         * modulo 5.
         */
        private static final String strings;

        // Decodes the message string.
        static {
            char[] chars = "".toCharArray();
            int length = chars.length;
            char[] buffer = chars;
            for (int i = 0; (length = length) > i; ++i) {
                char c = buffer[i];
                int mask;
                switch (i % 5) {
                    case 0: {
                        mask = 51;
                        break;
                    }
                    case 1: {
                        mask = 32;
                        break;
                    }
                    case 2: {
                        mask = 6;
                        break;
                    }
                    case 3: {
                        mask = 109;
                        break;
                    }
                    default: {
                        mask = 50;
                        break;
                    }
                }
                buffer[i] = (char)(c ^ mask);
            }
            String text = new String(chars).intern();
            length = length;
            strings = text;
        }

        public Entry(String name, String jceName, int keySize) {
            Checks.checkString(name);
            Checks.checkString(jceName);
            // Key size must be at least 0.
            Checks.checkMinimum(keySize, 0L, strings);

            this.name = name;
            this.jceName = jceName;
            this.keySize = keySize;

            // For "AES/CBC/NoPadding" the separator is at index 3, giving algorithm "AES"; a
            // transformation with no slash is used whole.
            int separatorPosition = this.jceName.indexOf(algorithmSeparator);
            algorithm = (separatorPosition >= 0) ? this.jceName.substring(0, separatorPosition) : this.jceName;
        }

        public String getName() {
            return name;
        }

        public String getAlgorithm() {
            return algorithm;
        }

        public String getJceName() {
            return jceName;
        }

        public int getKeySize() {
            return keySize;
        }

        public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
            return Cipher.getInstance(jceName);
        }

        public Cipher createCipher(IKeyFactory keyParametersFactory, int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
            boolean flag = KeyPairSpec.invertFlag;
            // The cipher is created first because its block size sets the IV length, for example
            // 16 bytes for AES.
            Cipher cipher = Cipher.getInstance(jceName);
            cipher.init(mode, keyParametersFactory.createKey(algorithm, keySize), new IvParameterSpec(keyParametersFactory.createIv(cipher.getBlockSize())));
            if (flag) {
                Checks.controlFlag = !Checks.controlFlag;
            }
            return cipher;
        }
    }
}
