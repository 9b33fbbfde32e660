/*
 * Encodes a SuffixTextMessage as one delimited StringField holding its value, and reads it back
 * into a new SuffixTextMessage.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.inet.transfer.protocol.message.SuffixTextMessage;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SuffixTextCodec extends BaseCodec {
	/**
	 * Uses the shared BaseCodec marker, the same delimiter as the other single-string codecs.
	 */
	private static final String suffixDelimiter = marker;

	@Override
	public Message2 read(InputStream input) throws IOException {
		String value = StringField.read(suffixDelimiter, input);
		return new SuffixTextMessage(value);
	}

	@Override
	public void write(Message2 message, OutputStream output) throws IOException {
		// Any other message type fails the cast with ClassCastException.
		StringField.write(((SuffixTextMessage) message).value, suffixDelimiter, output);
	}
}
