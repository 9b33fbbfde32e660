/*
 * Shared base for message codecs: a global static flag and the delimiter string that subclasses
 * pass to StringField.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.c.stream.Codec;
import com.elrorio.inet.transfer.protocol.message.Message2;

public abstract class BaseCodec implements Codec<Message2> {
	public static boolean enabled;
	protected static final String marker = "".intern();
}
