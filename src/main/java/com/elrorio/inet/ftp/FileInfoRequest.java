package com.elrorio.inet.ftp;

// MLST (RFC 3659, 7): the fact line stands between the first and last reply lines, with or without its leading space.
class FileInfoRequest {

	private String path;

	private CommandChannel client;

	public void setPath(String path) {
		this.path = path;
	}

	public void setClient(CommandChannel client) {
		this.client = client;
	}

	public FileEntry execute() throws ListingException {
		client.send(path == null || path.length() == 0 ? "MLST" : "MLST " + path);
		String reply = client.receive();
		if (!reply.startsWith("2")) {
			throw new ListingException(reply.trim());
		}
		String[] lines = reply.split("\r?\n");
		for (int i = 1; i < lines.length - 1; i++) {
			if (lines[i].trim().length() > 0) {
				return new FileListingParser().parseLine(lines[i]);
			}
		}
		throw new ListingException(reply.trim());
	}
}
