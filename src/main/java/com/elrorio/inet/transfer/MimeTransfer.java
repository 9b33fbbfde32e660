/*
 * Chooses a copier for each file from its guessed MIME type. Files whose primary type matches the
 * expected one go through TranscodingCopier, and all others go through DirectCopier. A new copier
 * is built on every transfer call, and every argument is forwarded to it unchanged.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.ListingException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

class MimeTransfer extends AbstractTransfer {

    private static final String expectedPrimaryType;

    // the type is stored XOR-encoded
    static {
        int[] keys = {51, 39, 49, 41, 26};
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ keys[index % 5]);
        }
        expectedPrimaryType = new String(chars).intern();
    }

    public MimeTransfer(SecureFtpClient session) {
        super(session, 0);
    }

    public long transfer(InputStream remoteStream, OutputStream localStream, String filePath, int progressSize, long resumePosition, long fileSize) throws ListingException {
        return chooseTransfer(filePath).transfer(remoteStream, localStream, filePath, progressSize, resumePosition, fileSize);
    }

    private AbstractTransfer chooseTransfer(String filePath) {
        return usesTranscoding(filePath) ? new TranscodingCopier(session) : new DirectCopier(session);
    }

    private boolean usesTranscoding(String filePath) {
        // MimetypesFileTypeMap guesses the type from the file name alone, so the file is never
        // opened, and an unknown extension gets the map's default type.
        String type = new MimetypesFileTypeMap().getContentType(filePath);
        try {
            return new MimeType(type).getPrimaryType().equals(expectedPrimaryType);
        }
        catch (MimeTypeParseException e) {
            return false;
        }
    }
}
