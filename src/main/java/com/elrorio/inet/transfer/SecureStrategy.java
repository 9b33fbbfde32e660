package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.ListingException;

class SecureStrategy extends BaseStrategy {

    private static final String[] strings;

    // strings are stored XOR-encoded
    static {
        String[] decoded = new String[2];
        int[] keys = {92, 113, 33, 68, 42};
        String[] encoded = {"", ""};
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ keys[index % 5]);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    @Override
    public void configure(FtpConnection connection, String user, String password, String account) throws ListingException {
        connection.requestAuth(strings[0]);
        boolean success = false;
        TransferEventListener connectListener = connection.getListener();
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
            throw new ListingException(strings[1]);
        }
    }

}
