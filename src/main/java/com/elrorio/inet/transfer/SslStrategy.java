package com.elrorio.inet.transfer;

import com.elrorio.inet.address.ServerAddress;
import com.elrorio.inet.ftp.ListingException;
import com.elrorio.util.Logger2;

import javax.net.ssl.SSLContext;

class SslStrategy extends BaseStrategy {

    private static final String errorMessage;

    // the message is stored XOR-encoded
    static {
        int[] keys = {77, 76, 25, 18, 96};
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ keys[index % 5]);
        }
        errorMessage = new String(chars).intern();
    }

    @Override
    public void configure(FtpConnection connection, String user, String password, String account) throws ListingException {
        boolean success = false;
        TransferEventListener connectListener = connection.getListener();
        if (connectListener == null) {
            success = true;
        } else {
            success = connection.getListener().allowSecure();
        }
        if(success) {
            super.configure(connection, user, password, account);
            try {
                connection.prepareProtection();
                connection.sendProtectionLevel('P');
            }
            catch(ListingException ee) {
                // a refused protection level is ignored
            }
        }
        else {
            throw new ListingException(errorMessage);
        }
    }

    @Override
    public FtpConnection createSocket(SecureFtpClient session, ServerAddress serverAddress, SSLContext verifier, String[] cypherSuites, Logger2 logger) throws ListingException {
        FtpConnection result = FtpConnection.createImplicit(session, serverAddress, verifier, cypherSuites, logger);
        result.setCommandTimeout(session.getCommandTimeout());
        return result;
    }

}
