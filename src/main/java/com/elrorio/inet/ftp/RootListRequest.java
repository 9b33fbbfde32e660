package com.elrorio.inet.ftp;

import java.util.Vector;

// FEAT (RFC 2389, 3.2): one feature per reply line that starts with a space.
class RootListRequest {

	private CommandChannel client;

	public void setClient(CommandChannel client) {
		this.client = client;
	}

	public String[] execute() throws ListingException {
		client.send("FEAT");
		String reply = client.receive();
		if (!reply.startsWith("211")) {
			throw new ListingException(reply.trim());
		}
		Vector features = new Vector();
		String[] lines = reply.split("\r?\n");
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].startsWith(" ")) {
				features.addElement(lines[i].trim());
			}
		}
		return (String[]) features.toArray(new String[features.size()]);
	}
}
