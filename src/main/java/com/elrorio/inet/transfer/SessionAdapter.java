/*
 * Exposes an FtpConnection as a CommandChannel, passing each sent line to sendCommand and
 * returning each reply as the string form of readResponse's result.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.CommandChannel;
import com.elrorio.inet.ftp.ListingException;
import com.elrorio.util.Checks;

final class SessionAdapter implements CommandChannel {

    private FtpConnection session;

    public SessionAdapter(FtpConnection session) {
        super();
        Checks.notNull(session);
        this.session = session;
    }

    public void send(String host) throws ListingException {
        this.session.sendCommand(host);
    }

    public String receive() throws ListingException {
        return session.readResponse().toString();
    }
}
