package com.elrorio.net.security;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public class KeyStores {

    public static KeyStore create(String type, String provider, String password)
            throws GeneralSecurityException, IOException {
        KeyStore store = provider == null || provider.length() == 0
                ? KeyStore.getInstance(type)
                : KeyStore.getInstance(type, provider);
        store.load(null, password == null ? null : password.toCharArray());
        return store;
    }
}
