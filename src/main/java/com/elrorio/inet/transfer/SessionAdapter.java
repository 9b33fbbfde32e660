package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.CommandChannel;
import com.elrorio.inet.ftp.ListingException;
import com.elrorio.util.Checks;

final class SessionAdapter implements CommandChannel {

    private FtpSession session;

    public SessionAdapter(FtpSession session) {
        super();
        Checks.notNull(session);
        this.session = session;
    }

    public void setHost(String host) throws ListingException {
        this.session.sendCommand(host);
    }

    public String getInfo() throws ListingException {
        return session.readResponse().toString();
    }
}
