/*
 * Explicit-security login that requests auth with the "SSL" mechanism and asks the listener
 * whether a secure connection is allowed. It then runs the plain login and sets the data
 * protection level. It tries 'P' first and drops to 'C' when the server refuses.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.ListingException;

class FallbackStrategy extends BaseStrategy {

    private static final String[] strings;

    static {
        strings = new String[] {"The secure connection was not allowed", "SSL"};
    }

    @Override
    public void configure(FtpConnection connection, String user, String password, String account) throws ListingException {
        connection.requestAuth(strings[1]);
        boolean success = false;
        TransferEventListener connectListener = connection.getListener();
        // With no listener attached, the secure path is taken without asking anyone.
        if (connectListener == null) {
            success = true;
        } else {
            success = connection.getListener().allowSecure();
        }
        if (success) {
            super.configure(connection, user, password, account);
            connection.prepareProtection();
            try {
                connection.sendProtectionLevel('P');
            }
            catch (ListingException ee) {
                connection.sendProtectionLevel('C');
            }
        }
        else {
            // A refusal by the listener aborts before any credentials are sent.
            throw new ListingException(strings[0]);
        }
    }

}
