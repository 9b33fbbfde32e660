/*
 * IOException with no message, thrown when no recipient key of the message is in the secret key
 * ring.
 */
package com.elrorio.pgp2;

import java.io.IOException;

public class NoDecryptionKeyException extends IOException {
}
