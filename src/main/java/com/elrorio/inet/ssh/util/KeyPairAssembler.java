package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat;
import com.elrorio.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

public class KeyPairAssembler {

    private final KeyPairFormat[] formats = {new RSAFormat(), new DSAFormat()};

    public KeyPair restoreKeyPair(File file, String passphrase) throws IOException {
        return restoreKeyPair(IoUtils.readFileBytes(file), passphrase);
    }

    public KeyPair restoreKeyPair(String keyText, String passphrase) throws FormatException {
        return restoreKeyPair(keyText.getBytes(StandardCharsets.US_ASCII), passphrase);
    }

    private KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException {
        String message = "Unknown key format";
        for (KeyPairFormat format : formats) {
            try {
                return format.restoreKeyPair(bytes, passphrase == null ? "" : passphrase);
            } catch (FormatException e) {
                message = e.getMessage();
            } catch (IllegalArgumentException e) {
                // not a file of this format: the message of a format that knew the file stays
            }
        }
        throw new FormatException(message);
    }
}
