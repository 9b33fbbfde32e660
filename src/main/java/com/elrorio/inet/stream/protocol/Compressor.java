package com.elrorio.inet.stream.protocol;

import com.elrorio.c.stream.CompressingInputStream;
import com.elrorio.c.stream.InflatingOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** Compression of the data of a transfer: the sending end deflates, the receiving end inflates. */
public class Compressor {

    /** @return the deflated bytes of the input */
    public InputStream wrapInput(InputStream input) {
        return new CompressingInputStream(input, new Deflater());
    }

    /** @return a stream that inflates what it is given into the output */
    public OutputStream wrapOutput(OutputStream output) {
        return new InflatingOutputStream(output, new Inflater());
    }
}
