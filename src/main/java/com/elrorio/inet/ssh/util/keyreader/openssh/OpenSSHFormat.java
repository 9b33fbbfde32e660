/*
 * Reads PEM-style private key text for the algorithm the subclass names through getAlgorithm.
 * parseRecord checks the begin and end marker lines, takes the Proc-Type and DEK-Info header
 * values, base64-decodes the remaining lines and wraps them in a Record. restoreKeyPair(byte[],
 * String) then decrypts an encrypted record with a KeyFactory built from the passphrase and header
 * IV, and hands the plain record to the subclass's restoreKeyPair(Record). IO and security
 * failures become FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.j.Base64Encoder;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Checks;
import com.elrorio.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

/*
 * Reads OpenSSH key pair files: a begin marker line, optional header lines,
 * a base64 body and an end marker line. Encrypted bodies are decrypted with
 * a key derived from the passphrase.
 */
public abstract class OpenSSHFormat implements KeyPairFormat {


    private static final String headerCharset = "US-ASCII";
    private static final String markerSuffix = " PRIVATE KEY-----";
    private static final String beginMarker = "-----BEGIN ";
    private static final String endMarker = "-----END ";
    private static final String encryptionHeader = "Proc-Type:";
    private static final String ivHeader = "DEK-Info:";
    private static final String emptyMarker = ":";
    private static final String emptyHeaderValue = "";
    private static final String fieldSeparator = ",";
    /**
     * Index 0 is the error text for unreadable files, 1 the algorithm name used when DEK-Info is
     * absent, 2 a JCE transformation and 3 the matching header cipher name.
     */
    private static final String[] messages = new String[]{
        "Not a key file",
            decode(""),
            "DESede/CBC/NoPadding",
            "DES-EDE3-CBC"
    };
    private final Base64Encoder charDecoder;
    private final CipherFactory cipherFactory;

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 60;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    protected OpenSSHFormat() {
        charDecoder = new Base64Encoder();
        cipherFactory = new CipherFactory();        
        // Maps the DEK-Info name DES-EDE3-CBC to the DESede CBC transformation; 24 equals the
        // three 8-byte DES keys that DESede uses.
        cipherFactory.add(messages[3], messages[2], 24);
    }

    public KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException {
        Checks.checkNotNull(bytes);
        Checks.checkNotNull(passphrase);

        // Parsing runs outside the try, so malformed text surfaces as IllegalArgumentException
        // rather than FormatException.
        Record record = parseRecord(bytes);
        try {
            if (record.isEncrypted()) {
                // The IV from DEK-Info serves both as the key-derivation input and as the cipher
                // IV.
                KeyFactory factory = new KeyFactory(passphrase, record.getIv());                
                record = record.decrypt(cipherFactory, factory);
            }
            KeyPairSpec keyPair = restoreKeyPair(record);
            return keyPair.toKeyPair();
        } catch (IOException e) {
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException gse) {
            throw new FormatException(gse.getMessage());
        }
    }

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    private Record parseRecord(byte[] bytes) {
                                
        String encryptionType;
        String encryptionAlgorithm;
        byte[] iv;
        
        
        try {

            // US-ASCII decoding suits PEM text; any non-ASCII byte becomes a replacement
            // character.
            String texts = new String(bytes, headerCharset);
            String[] body = readBody(texts);

            String encription = findValue(encryptionHeader, body);
            String[] fields = StringUtils.split(encription, fieldSeparator, false);            
                        
            // With two or more comma fields the first is kept, e.g. "Proc-Type: 4,ENCRYPTED" gives
            // the type "4"; otherwise the type is empty.
            if(fields.length >= 2 )
                encryptionType = fields[0];
            else 
                encryptionType = emptyHeaderValue;

            encription = findValue(ivHeader, body);
            fields = StringUtils.split(encription, fieldSeparator, false);
            
            // E.g. "DEK-Info: DES-EDE3-CBC,0011223344556677" gives algorithm DES-EDE3-CBC and an
            // 8-byte IV 00 11 22 ... 77.
            if(fields.length >= 2) {
                encryptionAlgorithm = fields[0];
                iv = hexToBytes(fields[1].trim());
            }
            else {
                encryptionAlgorithm = messages[1];
                iv = new byte[0];
            }
            
            byte[] keyPairData = decodeBody(body);
            return new Record(getAlgorithm(), encryptionType, encryptionAlgorithm, iv, keyPairData);
        } catch (Exception e) {
            throw new IllegalArgumentException(messages[0]);
        }
    }

    private String[] readBody(String s) throws IOException {        
        BufferedReader reader = new BufferedReader(new StringReader(s));
        String startMarker = beginMarker + getAlgorithm() + markerSuffix;
        // startsWith lets text follow the marker on the same line.
        Checks.checkArgument(reader.readLine().startsWith(startMarker), messages[0]);
        
        List lines = new ArrayList();
        for (String line = reader.readLine(); line != null; line = reader.readLine())
            lines.add(line);
        
        String endMarker1 = endMarker + getAlgorithm() + markerSuffix;
        // The last line read must be the end marker, so a blank line after it fails; an input with
        // only the begin line makes remove(-1) throw, which parseRecord also catches.
        Checks.checkArgument(((String) lines.remove(lines.size() - 1)).startsWith(endMarker1), messages[0]);
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    private String findValue(String header, String[] lines) {
        for (int index = 0; index < lines.length; index++)
            if (lines[index].startsWith(header))
                return lines[index].substring(header.length()).trim();            
        return emptyHeaderValue;
    }

    private byte[] hexToBytes(String string) {
        // An odd digit count makes the final substring run past the end and throw, which
        // parseRecord turns into its error.
        byte[] bytes = new byte[string.length() / 2];
        for (int index = 0; index < string.length(); index += 2) {            
            String hexString = string.substring(index, index + 2);
            int value = Integer.parseInt(hexString, 16);
            bytes[index / 2] = (byte) value;
        }
        return bytes;
    }

    private byte[] decodeBody(String[] lines) {
        StringBuffer keyBytes = new StringBuffer();
        int index = 0;
        // skip the header lines, the rest is the encoded key
        while (index < lines.length && lines[index].indexOf(emptyMarker) >= 0)
            index++;
        while (index < lines.length)
            keyBytes.append(lines[index++]);
        
        return charDecoder.decode(keyBytes.toString().toCharArray());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Equality depends only on the concrete class, so any two instances of one subclass
        // compare equal.
        return getClass().equals(obj.getClass());
    }
}
