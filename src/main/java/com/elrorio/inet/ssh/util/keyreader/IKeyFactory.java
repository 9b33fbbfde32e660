package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

public interface IKeyFactory {

    Key createKey(String algorithm, int length) throws NoSuchAlgorithmException;

    byte[] createIv(int length);
}
