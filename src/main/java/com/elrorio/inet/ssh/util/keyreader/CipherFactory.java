package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Checks;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class CipherFactory {
    private static CipherFactory instance;

    private final HashMap entries = new HashMap();

    private static final String[] strings;

    // Decodes the message strings.
    static {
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
        entries.putAll(other.entries);
    }

    public void add(String name, String algorithm, int prefferedKeyLength) {
        Checks.checkArgument(!contains(name), strings[1]);
        entries.put(name.toUpperCase(), new CipherFactory$Entry(name, algorithm, prefferedKeyLength));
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
        return getEntry(name).createCipher();
    }

    public Cipher createEncipher(String name, IKeyFactory keyFactory) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return getEntry(name).createCipher(keyFactory, 1);
    }

    public Cipher createDecipher(String name, IKeyFactory keyFactory) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return getEntry(name).createCipher(keyFactory, 2);
    }

    public String getAlgorithm(String name) {
        return getEntry(name).getAlgorithm();
    }

    public int getKeySize(String name) {
        return getEntry(name).getKeySize();
    }

    private CipherFactory$Entry getEntry(String name) {
        Checks.checkArgument(contains(name), strings[0]);
        return (CipherFactory$Entry)entries.get(name.toUpperCase());
    }
}
