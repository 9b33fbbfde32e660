/*
 * Encodes a HeaderMessage as one delimited StringField holding its value, and reads it back into a
 * new HeaderMessage.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.HeaderMessage;
import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortTextCodec extends BaseCodec {
	/**
	 * Uses the shared BaseCodec marker as its delimiter; read and write must agree on it.
	 */
	private static final String valueDelimiter = marker;

	@Override
	public Message2 read(InputStream input) throws IOException {
		String value = StringField.read(valueDelimiter, input);
		return new HeaderMessage(value);
	}

	@Override
	public void write(Message2 message, OutputStream output) throws IOException {
		// Any other message type fails the cast with ClassCastException.
		StringField.write(((HeaderMessage) message).value, valueDelimiter, output);
	}
}
