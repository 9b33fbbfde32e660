package com.elrorio.inet.stream.protocol;

import com.elrorio.c.stream.CompressingInputStream;
import com.elrorio.c.stream.InflatingOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compressor {

    public InputStream wrapInput(InputStream input) {
        return new CompressingInputStream(input, new Deflater());
    }

    public OutputStream wrapOutput(OutputStream output) {
        return new InflatingOutputStream(output, new Inflater());
    }
}
