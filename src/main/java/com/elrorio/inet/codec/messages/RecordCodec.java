/*
 * Serializes a Header as a delimited name string, a byte holding the RecordType ordinal, two
 * booleans, then timestamp and size as longs. read consumes the fields in that same order and
 * builds a new Header from them. It is used on its own for Header values and by RecordListCodec
 * for lists of them.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.util.Toggle;
import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.fields.BooleanField;
import com.elrorio.util.stream.fields.ByteField;
import com.elrorio.util.stream.fields.LongField;
import com.elrorio.util.stream.fields.StringField;
import com.elrorio.inet.transfer.protocol.Header;
import com.elrorio.inet.transfer.protocol.RecordType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordCodec implements Codec<Header> {
	/**
	 * Public delimiter for the name field, kept separate from BaseCodec's marker.
	 */
	public static final String fieldDelimiter = "".intern();

	@Override
	public Header read(InputStream is) throws IOException {
		boolean flag = BaseCodec.enabled;
		String filename = StringField.read(fieldDelimiter, is);
		// The type travels as its ordinal, so reordering or inserting RecordType constants changes
		// which type existing bytes decode to.
		RecordType type = RecordType.fromOrdinal(ByteField.read(is));
		boolean p1 = BooleanField.read(is);
		boolean p2 = BooleanField.read(is);
		long timestamp = LongField.read(is);
		long size = LongField.read(is);
		Header header = new Header(filename, type, p1, p2, timestamp, size);
		if (flag) {
			Toggle.state = !Toggle.state;
		}
		return header;
	}

	@Override
	public void write(Header header, OutputStream os) throws IOException {
		boolean flag = BaseCodec.enabled;
		StringField.write(header.name, fieldDelimiter, os);
		// Field order from here on must mirror read exactly, or every later field would be
		// misaligned.
		ByteField.write((byte) header.type.ordinal(), os);
		BooleanField.write(header.firstFlag, os);
		BooleanField.write(header.secondFlag, os);
		LongField.write(header.timestamp, os);
		LongField.write(header.size, os);
		if (Toggle.state) {
			BaseCodec.enabled = !flag;
		}
	}
}
