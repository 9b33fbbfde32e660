/*
 * Holds an SSH login: a required name, an optional password and an optional KeyPair. Key material
 * can be given directly or restored from a key file or key text by one KeyPairAssembler shared by
 * all instances, and each restore replaces the stored pair. Every constructor goes through the
 * setters, so the null check on the name applies everywhere.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.util.Checks;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyPair;

public class User implements Serializable {
    /**
     * Static and created once in the static block, so every User and every restore call uses the
     * same assembler.
     */
    private static final KeyPairAssembler keyPairAssembler;

    private String name;
    private String password;
    private KeyPair keyPair;

    static {
        keyPairAssembler = new KeyPairAssembler();
    }

    public User(String name, String password, KeyPair keyPair) {
        setName(name);
        setPassword(password);
        setKeyPair(keyPair);
    }

    public User(String name, String password) {
        this(name, password, null);
    }

    public User(String name, KeyPair keyPair) {
        this(name, null, keyPair);
    }

    public User(String name, File privateKey, String privateKeyPassword) throws IOException {
        this(name, null, privateKey, privateKeyPassword);
    }

    public User(String name, String password, File privateKey, String privateKeyPassword) throws IOException {
        // The key is restored before delegating, so a read failure throws IOException and no User
        // is built.
        this(name, password, keyPairAssembler.restoreKeyPair(privateKey, privateKeyPassword));
    }

    /**
     * Copies field references; the new User shares the same KeyPair object.
     */
    public User(User user) {
        setName(user.name);
        setPassword(user.password);
        setKeyPair(user.keyPair);
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setName(String name) {
        // The name is the only required field; password and key pair may be null.
        Checks.checkNotNull(name);
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public void setKeyPair(File privateKey, String privateKeyPassword) throws IOException {
        // Restores the pair from a file and replaces the current one; IOException propagates and
        // leaves the old pair in place.
        setKeyPair(keyPairAssembler.restoreKeyPair(privateKey, privateKeyPassword));
    }

    public void setKeyPair(String privateKeyTxt, String privateKeyPassword) throws FormatException {
        // Same for key text; a parse problem comes out as FormatException.
        setKeyPair(keyPairAssembler.restoreKeyPair(privateKeyTxt, privateKeyPassword));
    }
}
