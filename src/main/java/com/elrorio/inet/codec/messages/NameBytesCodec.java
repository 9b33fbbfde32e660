/*
 * Encodes a NameBytesMessage as three fields in fixed order: a delimited name string, an int
 * count, then a byte array. read takes them in exactly that order, so any change to one side must
 * be made to the other as well.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.inet.transfer.protocol.message.NameBytesMessage;
import com.elrorio.util.stream.fields.ByteArrayField;
import com.elrorio.util.stream.fields.IntField;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NameBytesCodec extends BaseCodec {
	/**
	 * Uses the shared marker from BaseCodec as the name's delimiter, so it matches the other
	 * string codecs here.
	 */
	private static final String nameDelimiter = marker;

	@Override
	public Message2 read(InputStream input) throws IOException {
		String name = StringField.read(nameDelimiter, input);
		int count = IntField.read(input);
		byte[] data = ByteArrayField.read(input);
		return new NameBytesMessage(name, count, data);
	}

	@Override
	public void write(Message2 message, OutputStream output) throws IOException {
		NameBytesMessage msg = (NameBytesMessage) message;
		// Field order here must mirror read: name, count, data.
		StringField.write(msg.name, nameDelimiter, output);
		IntField.write(msg.count, output);
		ByteArrayField.write(msg.data, output);
	}
}
