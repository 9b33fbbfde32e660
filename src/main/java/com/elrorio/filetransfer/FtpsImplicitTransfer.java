/*
 * Subclasses FtpsTransfer so that every construction path ends with the inherited client's
 * connection type set to SecureFtpClient.IMPLICIT_SSL. Each constructor hands its arguments to the
 * matching superclass constructor before making that call, and duplicate() is overridden to return
 * null.
 */
package com.elrorio.filetransfer;

import java.io.File;

public class FtpsImplicitTransfer extends FtpsTransfer {

    /**
     * Runs after FtpsTransfer's no-argument constructor returns, so the inherited client exists by
     * then and only its connection type changes.
     */
    public FtpsImplicitTransfer() throws FileTransferException {
        client.setConnectionType(com.elrorio.inet.transfer.SecureFtpClient.IMPLICIT_SSL);
    }
    
    public FtpsImplicitTransfer(String s, String s1, String s2) throws FileTransferException {
    	super(s, s1, s2);
        client.setConnectionType(com.elrorio.inet.transfer.SecureFtpClient.IMPLICIT_SSL);
    }
    
    public FtpsImplicitTransfer(String s, String s1, String s2, int i) throws FileTransferException {
    	super(s, s1, s2, i);
        client.setConnectionType(com.elrorio.inet.transfer.SecureFtpClient.IMPLICIT_SSL);
    }
    
    public FtpsImplicitTransfer(String s, String s1, String s2, Integer integer) throws FileTransferException {
    	super(s, s1, s2, integer);
        client.setConnectionType(com.elrorio.inet.transfer.SecureFtpClient.IMPLICIT_SSL);
    }
    
    public FtpsImplicitTransfer(String s, String s1, String s2, File file) throws FileTransferException {
    	super(s, s1, s2, file);
        client.setConnectionType(com.elrorio.inet.transfer.SecureFtpClient.IMPLICIT_SSL);
    }

	/**
	 * Returns null, so callers never receive a copy of this session.
	 */
	@Override
	public FileTransferSession duplicate() {
		return null;
	}
}
