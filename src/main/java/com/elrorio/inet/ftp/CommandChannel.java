package com.elrorio.inet.ftp;

/**
 * A line based command connection: sends one command and receives its reply.
 */
public interface CommandChannel {

	void send(String line) throws ListingException;

	String receive() throws ListingException;
}
