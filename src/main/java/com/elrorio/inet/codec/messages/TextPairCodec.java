/*
 * Encodes a TextPairMessage as two delimited StringFields, first then second, and reads them back
 * in the same order into a new TextPairMessage.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.inet.transfer.protocol.message.TextPairMessage;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextPairCodec extends BaseCodec {
	/**
	 * Both strings use this one delimiter, taken from the BaseCodec marker.
	 */
	private static final String pairDelimiter = marker;

	@Override
	public Message2 read(InputStream input) throws IOException {
		String first = StringField.read(pairDelimiter, input);
		String second = StringField.read(pairDelimiter, input);
		return new TextPairMessage(first, second);
	}

	@Override
	public void write(Message2 message, OutputStream output) throws IOException {
		TextPairMessage pair = (TextPairMessage) message;
		// Order matters: read assigns the first string it decodes to first, so swapping these
		// lines would swap the fields.
		StringField.write(pair.first, pairDelimiter, output);
		StringField.write(pair.second, pairDelimiter, output);
	}
}
