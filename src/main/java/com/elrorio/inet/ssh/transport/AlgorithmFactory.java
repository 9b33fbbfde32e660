package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.mac.NullMac;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AlgorithmFactory {

    public static final String NONE = "none";

    // the JCE provider of the MACs: null for the default one
    private final String provider = null;
    private final Map<String, CipherEntry> ciphers = new LinkedHashMap<>();
    private final Map<String, MacEntry> macs = new LinkedHashMap<>();

    public AlgorithmFactory() {
        ciphers.put("aes128-ctr", new CipherEntry("AES/CTR/NoPadding", 16, 16));
        ciphers.put("aes192-ctr", new CipherEntry("AES/CTR/NoPadding", 24, 16));
        ciphers.put("aes256-ctr", new CipherEntry("AES/CTR/NoPadding", 32, 16));
        ciphers.put("aes128-cbc", new CipherEntry("AES/CBC/NoPadding", 16, 16));
        ciphers.put("3des-cbc", new CipherEntry("DESede/CBC/NoPadding", 24, 8));
        macs.put("hmac-sha2-256", new MacEntry(this, "HmacSHA256", 32));
        macs.put("hmac-sha2-512", new MacEntry(this, "HmacSHA512", 64));
        macs.put("hmac-sha1", new MacEntry(this, "HmacSHA1", 20));
    }

    static String providerName(AlgorithmFactory factory) {
        return factory.provider;
    }

    public SshMsgKexInit createKexInit() {
        byte[] cookie = new byte[16];
        new SecureRandom().nextBytes(cookie);
        SshNameList cipherList = new SshNameList(String.join(",", ciphers.keySet()));
        SshNameList macList = new SshNameList(String.join(",", macs.keySet()));
        SshNameList none = new SshNameList(NONE);
        SshNameList empty = new SshNameList("");
        SshNameList[] lists = {new SshNameList(DHKeyExchange.ALGORITHM),
                new SshNameList(String.join(",", RSAKeyFormat.SHA256, RSAKeyFormat.SHA512, RSAKeyFormat.SHA1, DSSKeyFormat.ALGORITHM)),
                cipherList, cipherList, macList, macList, none, none, empty, empty};
        return new SshMsgKexInit(cookie, lists, false, 0L);
    }

    public KeyExchange createKeyExchange(String name, Transport transport) throws TransportException {
        if (DHKeyExchange.ALGORITHM.equals(name))
            return new DHKeyExchange(transport);
        throw new TransportException("Unsupported key exchange: " + name);
    }

    public KeyFormat createKeyFormat(String name) throws TransportException {
        if (DSSKeyFormat.ALGORITHM.equals(name))
            return new DSSKeyFormat();
        if (RSAKeyFormat.SHA256.equals(name) || RSAKeyFormat.SHA512.equals(name) || RSAKeyFormat.SHA1.equals(name))
            return new RSAKeyFormat(name);
        throw new TransportException("Unsupported host key format: " + name);
    }

    public CipherEntry getCipher(String name) throws TransportException {
        CipherEntry entry = ciphers.get(name);
        if (entry == null)
            throw new TransportException("Unsupported cipher: " + name);
        return entry;
    }

    public MacEntry getMac(String name) throws TransportException {
        MacEntry entry = macs.get(name);
        if (entry == null)
            throw new TransportException("Unsupported MAC: " + name);
        return entry;
    }

    public static class CipherEntry {
        public final String javaAlgorithm;
        public final int keyLength;
        public final int blockSize;

        CipherEntry(String javaAlgorithm, int keyLength, int blockSize) {
            this.javaAlgorithm = javaAlgorithm;
            this.keyLength = keyLength;
            this.blockSize = blockSize;
        }

        public Cipher createCipher(int mode, byte[] key, byte[] iv) throws TransportException {
            try {
                Cipher cipher = Cipher.getInstance(javaAlgorithm);
                String keyAlgorithm = javaAlgorithm.substring(0, javaAlgorithm.indexOf('/'));
                cipher.init(mode, new SecretKeySpec(key, keyAlgorithm), new IvParameterSpec(iv));
                return cipher;
            } catch (Exception e) {
                throw new TransportException(e);
            }
        }
    }

    public static class MacEntry {
        public final String javaAlgorithm;
        public final int keyLength;
        final AlgorithmFactory factory;
        private static final String nullMacName;

        static {
            char[] chars = "".toCharArray();
            for (int j = 0; chars.length > j; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 111;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }

            nullMacName = "none";
        }


        public MacEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength) {
            super();
            this.factory = factory;
            this.javaAlgorithm = javaAlgorithm;
            this.keyLength = keyLength;
        }

        public Mac createMac(byte key[])
                throws TransportException {
            if (!Message.enabled && javaAlgorithm.equals(nullMacName)) {
                return new NullMac();
            }
            try {
                Mac mac = (Message.enabled || AlgorithmFactory.providerName(factory) == null) ? Mac.getInstance(javaAlgorithm)
                        : Mac.getInstance(javaAlgorithm, AlgorithmFactory.providerName(factory));
                initKey(mac, key);
                return mac;
            } catch (Exception e) {
                throw new TransportException(e);
            }
        }

        private void initKey(Mac mac, byte key[])
                throws Exception {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, mac.getAlgorithm());
            mac.init(secretKeySpec);
        }

    }
}
