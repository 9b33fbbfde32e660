package com.elrorio.util.security.keystore;

import com.elrorio.c.stream.StreamSource;
import com.elrorio.util.Checks;
import com.elrorio.util.security.keystore.spec.KeyEntrySpec;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

// A keystore of the named key entries of the source (default type, which also reads JKS); a wrong password
// ends in UnrecoverableKeyException, a missing entry in KeyStoreException.
public class KeyStoreBuilder {

    private final StreamSource source;
    private final String password;
    private final KeyEntrySpec[] specs;

    public KeyStoreBuilder(StreamSource source, String password, KeyEntrySpec... specs) {
        Checks.checkNotNull(source);
        Checks.checkNotNull(specs);
        this.source = source;
        this.password = password;
        this.specs = specs.clone();
    }

    public KeyStore build() throws Exception {
        KeyStore sourceStore = load();
        KeyStore result = KeyStore.getInstance(sourceStore.getType());
        result.load(null, null);
        for (KeyEntrySpec spec : specs) {
            if (!sourceStore.isKeyEntry(spec.alias)) {
                throw new KeyStoreException("no key entry " + spec.alias + " in the keystore");
            }
            char[] keyPassword = toChars(spec.password);
            Key key = sourceStore.getKey(spec.alias, keyPassword);
            Certificate[] chain = sourceStore.getCertificateChain(spec.alias);
            String alias = spec.targetAlias != null ? spec.targetAlias : spec.alias;
            result.setKeyEntry(alias, key, keyPassword, chain);
        }
        return result;
    }

    private KeyStore load() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream input = source.openInputStream();
        try {
            store.load(input, toChars(password));
        } catch (IOException e) {
            // KeyStore.load reports a wrong password as an IOException caused by UnrecoverableKeyException
            if (e.getCause() instanceof UnrecoverableKeyException) {
                throw (UnrecoverableKeyException) e.getCause();
            }
            throw e;
        } finally {
            input.close();
        }
        return store;
    }

    private static char[] toChars(String value) {
        return value == null ? null : value.toCharArray();
    }
}
