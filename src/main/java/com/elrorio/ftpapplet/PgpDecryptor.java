/*
 * Decrypts a downloaded PGP file with the keys configured on the browser's current site profile
 * and writes the result at the encrypted file's path minus its last '.'-suffix. decrypt builds the
 * encrypted file's path, loads the optional secret and public key rings, derives the target name
 * with resolveParentDir and uniqueFile, then decrypts. Progress and failures go to the connection
 * manager's log, exceptions are caught rather than thrown, and on failure any target already
 * chosen is deleted.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.io.FileInputStream;

import org.bouncycastle.bcpg.ArmoredInputStream;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import com.elrorio.pgp.PgpException;
import com.elrorio.pgp.PgpFactory;

public class PgpDecryptor{

	public static void decrypt (FtpBrowser browser,TransferSettings ts,File tempFile){
        File tgt = null;
        boolean error = false;
        try {
            SiteProfileNode node = browser.getSiteSettings();
            PgpFactory pgpFactory = new com.elrorio.pgp2.PgpFactory();

            PGPSecretKeyRing secRing = null;
            // The secret ring is loaded only when node.isExpanded() is true, from the armored file
            // at the path node.getComment() returns; likewise the public ring below depends on
            // isActive() and getTag().
            if (node.isExpanded()) {
                secRing = new PGPSecretKeyRing(new ArmoredInputStream(new FileInputStream( new File(node.getComment()))));
            }
            PGPPublicKeyRing pubRing = null;
            if (node.isActive()) {
                pubRing = new PGPPublicKeyRing(new ArmoredInputStream(new FileInputStream( new File(node.getTag()))));
            }

            if (secRing != null) browser.getConnectionManager().log(lookupStrings[0]);
            if (pubRing != null) browser.getConnectionManager().log(lookupStrings[2]);

            // The characters of node.getAlias() go to the decryptor along with both rings, either
            // of which may be null.
            com.elrorio.pgp.PgpDecryptor pd = pgpFactory.createDecryptor(secRing, node.getAlias().toCharArray(), pubRing);

            // tempFile is used as a directory: the encrypted file is the entry named by
            // ts.getHost() inside it.
            File output = new File(tempFile.getAbsolutePath()+File.separator+ts.getHost());
            

            // tgt is assigned before decrypting so the error path can delete a partly written
            // target; a null tgt, when the path has no '.', skips decryption and logs no error.
            tgt = resolveParentDir(output,node);
            if(tgt != null) {
                pd.decryptFile(output, tgt);
                browser.getConnectionManager().log(lookupStrings[4]+ output.getAbsolutePath() + lookupStrings[3] + tgt.getAbsolutePath());

                // With node.isLocked() true the encrypted file is deleted after a successful
                // decrypt, and the log line is written only if the delete succeeded.
                if (node.isLocked()) {
                    if (output.delete()){
                        browser.getConnectionManager().log(lookupStrings[1]);
                    }
                }
            }

        } catch (PgpException pgpe) {
            pgpe.printStackTrace();
            error = true;
            browser.getConnectionManager().log(pgpe.getMessage());
        } catch (Exception ex){
            ex.printStackTrace();
            browser.getConnectionManager().log(ex.getMessage());
            error = true;
        }
        // An exception before resolveParentDir leaves tgt null, so only the failure message is
        // logged.
        if (error == true){
            browser.getConnectionManager().log(lookupStrings[5]);
            if (tgt != null && tgt.exists()) tgt.delete();
        }
    }
	
    
    
    /*
     * Cuts the path of the encrypted file at the last marker and,
     * if a file with the resulting name already exists, picks a
     * unique name instead.
     */
    private static File resolveParentDir(File output,SiteProfileNode node) {
        File tgt = null;
        // Example: /tmp/d/report.txt.pgp gives /tmp/d/report.txt, and if that exists uniqueFile
        // picks /tmp/d/report0.txt or the next free number; with no '.' the index is -1 and null
        // is returned.
        int lastSep = output.getAbsolutePath().lastIndexOf(".");
        if (lastSep > -1) {
            tgt = new File(output.getAbsolutePath().substring(0, lastSep));
            if (tgt.exists()) tgt = uniqueFile(tgt);
        }
        return tgt;
    }
    /*
     * Generate a file name that does not exist yet by inserting
     * an increasing number before the last marker of the name, or at its end.
     */
    private static File uniqueFile(File input) {
        int idx = 0;
        String basePath = input.getAbsolutePath();
        int marker = basePath.lastIndexOf(".");
        // If the last '.' does not come after the last separator the name has no marker and the
        // number is appended, so /tmp/d/report gives /tmp/d/report0, then report1; the loop stops
        // only at the first name that does not exist.
        if (marker <= basePath.lastIndexOf(File.separator)) marker = basePath.length();
        String prePath = basePath.substring(0, marker);
        String postPath = basePath.substring(marker);
        for(;;){
            input = new File(prePath+idx+postPath);
            if (input.exists()) idx++;
            else break;
        }
        return input;
    }
    /**
     * Log messages for decrypt: 0 and 2 follow loading the secret and public rings, 4 and 3
     * surround the source and target paths, 1 follows deleting the encrypted file, 5 marks
     * failure.
     */
    private static final String[] lookupStrings;

	static {
		String[] strings = new String[6];
		char[] chars = "".toCharArray();
		int i = 0;
		for (int len = chars.length; i < len; i++) {
			chars[i] = (char)(chars[i] ^ keyAt(i));
		}
		strings[0] = new String(chars).intern();
		chars = "".toCharArray();
		i = 0;
		for (int len = chars.length; i < len; i++) {
			chars[i] = (char)(chars[i] ^ keyAt(i));
		}
		strings[1] = new String(chars).intern();
		chars = "".toCharArray();
		i = 0;
		for (int len = chars.length; i < len; i++) {
			chars[i] = (char)(chars[i] ^ keyAt(i));
		}
		strings[2] = new String(chars).intern();
		chars = "".toCharArray();
		i = 0;
		for (int len = chars.length; i < len; i++) {
			chars[i] = (char)(chars[i] ^ keyAt(i));
		}
		strings[3] = new String(chars).intern();
		chars = "".toCharArray();
		i = 0;
		for (int len = chars.length; i < len; i++) {
			chars[i] = (char)(chars[i] ^ keyAt(i));
		}
		strings[4] = new String(chars).intern();
		chars = "".toCharArray();
		i = 0;
		for (int len = chars.length; i < len; i++) {
			chars[i] = (char)(chars[i] ^ keyAt(i));
		}
		strings[5] = new String(chars).intern();
		lookupStrings = strings;
	}

	/** XOR key of the string table, repeating every five characters. */
	private static int keyAt(int index) {
		switch (index % 5) {
			case 0:
				return 61;
			case 1:
				return 74;
			case 2:
				return 102;
			case 3:
				return 66;
			default:
				return 21;
		}
	}
	
	
}
