package com.elrorio.inet.ftp;

public interface CommandChannel {

	void send(String line) throws ListingException;

	String receive() throws ListingException;
}
