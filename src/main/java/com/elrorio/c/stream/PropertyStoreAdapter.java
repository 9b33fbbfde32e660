/*
 * Reads and writes a Properties set through a StreamSource in the standard properties text format.
 * Without a StringEncryptor, properties pass through unchanged. With one, write stores a copy in
 * which the keys chosen by a SetMembershipFilter over this adapter are handed to a
 * PropertyEncryptor. read loads the stream and returns a copy in which the same keys go through a
 * PropertyDecryptor. The adapter reports the source's readability and writability as its own.
 */
package com.elrorio.c.stream;

import com.elrorio.collections.CollectionUtils;
import com.elrorio.collections.FilterIterator;
import com.elrorio.c.crypto.StringEncryptor;
import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public class PropertyStoreAdapter implements Channel2<Properties> {

    protected final StreamSource store;
    protected final List<String> keys;
    protected final StringEncryptor options;

    public PropertyStoreAdapter(StreamSource store, StringEncryptor options, String... keys) {
        Checks.requireNonNull(store);
        this.store = store;
        this.keys = com.elrorio.util.CollectionUtils.listOf(keys);
        this.options = options;
    }

    public PropertyStoreAdapter(StreamSource store) {
        // The null binds to the encryptor and keys is left empty, so both reads and writes skip
        // any transformation.
        this(store, null);
    }

    public boolean isWritable() {
        return store.isWritable();
    }

    public boolean isReadable() {
        return store.isReadable();
    }

    public void write(Properties properties) throws IOException {
        Properties encrypted = filterProperties(properties);
        OutputStream out = store.openOutputStream();
        try {
            encrypted.store(out, "");
        } finally {
            // Closing in finally releases the stream whether or not store throws; any error from
            // closing is swallowed.
            IoUtils.closeQuietly(out);
        }
    }

    public Properties read() throws IOException {
        Properties properties = new Properties();
        InputStream in = store.openInputStream();
        try {
            properties.load(in);
            // Runs the transform while the stream is still open; the finally block closes it after
            // the result is built.
            return transformProperties(properties);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    protected Properties filterProperties(Properties properties) throws IOException {
        if (options == null) {
            return properties;
        } else {
            try {
                // Works on a clone so the caller's Properties is not changed. Keys are iterated
                // from the original while changes go into the clone, so the map being iterated is
                // never modified.
                Properties clone = (Properties) properties.clone();
                CollectionUtils.collectInto(FilterIterator.filter(properties.keySet().iterator(), new SetMembershipFilter(this)), new PropertyEncryptor(this, clone));
                return clone;
            } catch (Exception e) {
                // Any exception from filtering or encrypting reaches the caller as an IOException.
                throw IoUtils.toIOException(e);
            }
        }
    }

    protected Properties transformProperties(Properties properties) throws IOException {
        if (options == null) {
            return properties;
        } else {
            try {
                // Same clone-and-iterate pattern as filterProperties, with PropertyDecryptor in
                // place of PropertyEncryptor.
                Properties clone = (Properties)properties.clone();
                CollectionUtils.collectInto(FilterIterator.filter(properties.keySet().iterator(), new SetMembershipFilter(this)),
                        new PropertyDecryptor(this, clone));
                return clone;
            } catch (Exception e) {
                throw IoUtils.toIOException(e);
            }
        }
    }

    public StreamSource getStore() {
        return store;
    }

    @Override
    public String toString() {
        return "" + store + "" + keys + "";
    }
}
