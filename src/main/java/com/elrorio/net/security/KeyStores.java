package com.elrorio.net.security;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Creates empty key stores.
 */
public class KeyStores {

    /**
     * @param type     key store type, e.g. "JKS" or "PKCS12"
     * @param provider provider name; null or empty for the first provider that offers the type
     * @param password store password, may be null
     */
    public static KeyStore create(String type, String provider, String password)
            throws GeneralSecurityException, IOException {
        KeyStore store = provider == null || provider.length() == 0
                ? KeyStore.getInstance(type)
                : KeyStore.getInstance(type, provider);
        store.load(null, password == null ? null : password.toCharArray());
        return store;
    }
}
