package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.mac.NullMac;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AlgorithmFactory$MacEntry {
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


    public AlgorithmFactory$MacEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength) {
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
