package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;

import java.security.GeneralSecurityException;

public class Record {

    private final String algorithm;
    private final String encryptionType;
    private final String encryptionAlgorithm;
    private final byte[] iv;
    private final byte[] keyPairData;

    public Record(String algorithm, String encryptionType, String encryptionAlgorithm, byte[] iv, byte[] keyPairData) {
        this.algorithm = algorithm;
        this.encryptionType = encryptionType;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.iv = iv;
        this.keyPairData = keyPairData;
    }

    public boolean isEncrypted() {
        // a Proc-Type header ("4,ENCRYPTED") was present
        return encryptionType.length() > 0;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getKeyPairData() {
        return keyPairData;
    }

    public Record decrypt(CipherFactory cipherFactory, KeyFactory keyFactory) throws GeneralSecurityException {
        byte[] data = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
        return new Record(algorithm, "", encryptionAlgorithm, iv, data);
    }
}
