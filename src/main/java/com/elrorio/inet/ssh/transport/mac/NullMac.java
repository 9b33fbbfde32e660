package com.elrorio.inet.ssh.transport.mac;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;

public class NullMac extends Mac {

    public NullMac() {
        super(new MacSpi() {
            protected int engineGetMacLength() {
                return 0;
            }

            protected void engineInit(Key key, AlgorithmParameterSpec params) {
            }

            protected void engineUpdate(byte input) {
            }

            protected void engineUpdate(byte[] input, int offset, int length) {
            }

            protected byte[] engineDoFinal() {
                return new byte[0];
            }

            protected void engineReset() {
            }
        }, null, "none");
    }
}
