/*
 * Loads a key store chosen in a KeyStoreDialog and installs it for later transfers. start clears
 * the dialog's path and password and registers this loader, so the dialog's later onStart or
 * onStop calls land here. onStart builds the store from the file, reads its keys to prove the
 * password, and only then hands the store and password to TransferFactory and closes the dialog.
 */
package com.elrorio.ftpapplet;

import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.util.Enumeration;

import com.elrorio.c.stream.FileStreamSource;
import com.elrorio.util.security.keystore.KeyStoreBuilder;
import com.elrorio.util.security.keystore.spec.KeyEntrySpec;

public class KeyStoreLoader implements OperationListener {

    private final KeyStoreDialog owner;

    public KeyStoreLoader(KeyStoreDialog owner) {
        this.owner = owner;
    }

    public void start() {
        owner.setPath("");
        owner.setPassword("");
        owner.setListener(this);
    }

    public void onStart(KeyStoreDialog source) {
        if (!validatePassword(source)) {
            return;
        }
        char[] keyStorePassword = source.getPassword();
        try {
            String keyStorePasswordString = new String(keyStorePassword);
            // The store is built from the file at the dialog's path with entries for the aliases
            // client and server, each given the same password string as the store.
            KeyStore proxyKeyStore =  new KeyStoreBuilder(
                    new FileStreamSource(source.getPath()),
                    keyStorePasswordString,
                    new KeyEntrySpec(strings[0], null, keyStorePasswordString),
                    new KeyEntrySpec(strings[1], null, keyStorePasswordString)).build();
            // Reading every key first means a wrong key password fails here, before
            // TransferFactory holds the store.
            checkKeys(proxyKeyStore, keyStorePassword);
            TransferFactory.setKeyStore(proxyKeyStore, keyStorePassword);
            source.close();
        } catch (UnrecoverableKeyException e) {
            source.showWrongPassword();
        } catch (Exception e) {
            source.showError(e);
        }
    }

    public void onStop(KeyStoreDialog source) {
        source.close();
    }

    /**
     * Checks the path, not the password: with debugFlag off, an empty path shows the missing-path
     * message and stops onStart, while any other path passes.
     */
    private boolean validatePassword(KeyStoreDialog loader) {
        int length = loader.getPath().length();
        if (!FtpBrowser.debugFlag) {
            if (length == 0) {
                loader.showMissingPath();
                return false;
            }
            length = 1;
        }
        return (length & 1) != 0;
    }

    /**
     * getKey is called for each key entry only so that a bad password throws; the returned keys
     * are discarded, and with debugFlag off, entries that are not key entries are skipped.
     */
    private void checkKeys(KeyStore store, char[] keyStorePassword) throws Exception {
        boolean z = FtpBrowser.debugFlag;
        Enumeration aliases = store.aliases();
        while (aliases.hasMoreElements()) {
            String key = (String)aliases.nextElement();
            if (!z) {
                if (store.isKeyEntry(key)) {
                    store.getKey(key, keyStorePassword);
                }
            } else {
                store.getKey(key, keyStorePassword);
            }
            if (z) {
                break;
            }
        }
    }

    /**
     * Holds the key aliases "client" and "server" passed to the store builder.
     */
    private static final String[] strings;
    static {
        String[] strs = new String[2];
        char[] chars = "".toCharArray();
        for (int i=0, max=chars.length; i<max; i++) {
            char ch = chars[i];
            switch(i % 5) {
            case 0:ch = (char)(ch ^ 6);
                break;
            case 1:ch = (char)(ch ^ 76);
                break;
            case 2:ch = (char)(ch ^ 103);
                break;
            case 3:ch = (char)(ch ^ 53);
                break;
            default:ch = (char)(ch ^  72);
            }
            chars[i] = ch;
        }
        strs[0] = "client";

        chars = "".toCharArray();
        for (int i=0, max=chars.length; i<max; i++) {
            char ch = chars[i];
            switch(i % 5) {
            case 0:ch = (char)(ch ^ 6);
                break;
            case 1:ch = (char)(ch ^ 76);
                break;
            case 2:ch = (char)(ch ^ 103);
                break;
            case 3:ch = (char)(ch ^ 53);
                break;
            default:ch = (char)(ch ^  72);
            }
            chars[i] = ch;
        }
        strs[1] = "server";
        strings = strs;
    }
}
