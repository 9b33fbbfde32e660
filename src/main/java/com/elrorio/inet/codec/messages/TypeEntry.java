/*
 * Immutable row binding a numeric wire code and a message class to the codec for that class;
 * MessageCodec builds both of its lookup maps from these rows.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.c.stream.Codec;
import com.elrorio.inet.transfer.protocol.message.Message2;

public class TypeEntry {
	public final int id;
	public final Class type;
	public final Codec<Message2> codec;

	public static TypeEntry create(int t, Class c, Codec<Message2> k) {
		return new TypeEntry(t, c, k);
	}

	public TypeEntry(int id, Class type, Codec<Message2> codec) {
		this.id = id;
		this.type = type;
		this.codec = codec;
	}

	@Override
	public String toString() {
		// Joins id, type and codec with the label strings placed between them, and ends the text
		// with a closing brace.
		return labels[0] + id + labels[2] + type + labels[1] + codec + '}';
	}

	private static final String[] labels = { "", "", "" };
}
