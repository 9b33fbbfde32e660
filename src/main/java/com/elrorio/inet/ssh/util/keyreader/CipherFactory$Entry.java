package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Checks;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherFactory$Entry {
    private static final char algorithmSeparator = '/';

    private final String name;
    private final String algorithm;
    private final String jceName;
    private final int keySize;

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

    public CipherFactory$Entry(String name, String jceName, int keySize) {
        Checks.checkString(name);
        Checks.checkString(jceName);
        Checks.checkMinimum(keySize, 0L, strings);

        this.name = name;
        this.jceName = jceName;
        this.keySize = keySize;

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
        Cipher cipher = Cipher.getInstance(jceName);
        cipher.init(mode, keyParametersFactory.createKey(algorithm, keySize), new IvParameterSpec(keyParametersFactory.createIv(cipher.getBlockSize())));
        if (flag) {
            Checks.controlFlag = !Checks.controlFlag;
        }
        return cipher;
    }
}
