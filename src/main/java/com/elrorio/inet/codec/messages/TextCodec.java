/*
 * Encodes a TextMessageWrapper as one delimited StringField holding its text, and decodes it back
 * into a new wrapper.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.inet.transfer.protocol.message.TextMessageWrapper;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextCodec extends BaseCodec {
	/**
	 * Uses the shared BaseCodec marker, so read and write use the same delimiter.
	 */
	private static final String textDelimiter = marker;

	@Override
	public Message2 read(InputStream input) throws IOException {
		String value = StringField.read(textDelimiter, input);
		return new TextMessageWrapper(value);
	}

	@Override
	public void write(Message2 message, OutputStream output) throws IOException {
		// Any other message type fails the cast with ClassCastException.
		StringField.write(((TextMessageWrapper) message).text, textDelimiter, output);
	}
}
