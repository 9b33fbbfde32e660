/*
 * Encodes a PrefixMessage as one delimited StringField holding its value, and reads it back into a
 * new PrefixMessage.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.inet.transfer.protocol.message.PrefixMessage;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrefixTextCodec extends BaseCodec {
	/**
	 * Delimiter is the shared BaseCodec marker; read and write must use the same one.
	 */
	private static final String prefixDelimiter = marker;

	@Override
	public Message2 read(InputStream input) throws IOException {
		String value = StringField.read(prefixDelimiter, input);
		return new PrefixMessage(value);
	}

	@Override
	public void write(Message2 message, OutputStream output) throws IOException {
		// Any other message type fails the cast with ClassCastException.
		StringField.write(((PrefixMessage) message).value, prefixDelimiter, output);
	}
}
