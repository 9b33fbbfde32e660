package com.elrorio.digest;

import com.elrorio.util.HexCodec;
import com.elrorio.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHashes {
    public static byte[] hashFile(File file, Hash hash) throws IOException {
        hash.reset();
        byte[] buffer = new byte[8092];

        InputStream inputStream = null;
        int bytesRead;
        try {
            inputStream = new FileInputStream(file);
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                hash.update(buffer, 0, bytesRead);
            }

            return hash.digest();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    public static String hashFileHex(File file, Hash hash) throws IOException {
        return HexCodec.toHexString(hashFile(file, hash), "");
    }

    private FileHashes() {
    }
}
