/*
 * Wraps an FtpClient2 as a CommandChannel: send forwards a line to the client's raw send, and
 * receive has the client read reply lines, then returns its response text.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Checks;

final class ClientAdapter implements CommandChannel {

	private FtpClient2 client;

	public ClientAdapter(FtpClient2 client) {
		Checks.checkNotNull(client);
		this.client = client;
	}

	public FtpClient2 getClient() {
		return client;
	}

	public void send(String sLine) throws ListingException {
		client.sendRaw(sLine);
	}

	public String receive() throws ListingException {
		client.readLines();
		return client.getResponseText();
	}
}
