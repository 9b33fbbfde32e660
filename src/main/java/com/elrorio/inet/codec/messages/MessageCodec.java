/*
 * Frames Message2 objects for a stream by dispatching to per-type codecs through a table of
 * TypeEntry rows. On write, the message is encoded into requestBuffer as a one-byte type code plus
 * that codec's payload, and the result is then wrapped as a ByteArrayField in responseBuffer and
 * copied to the output. On read, one ByteArrayField is read whole, and its first byte selects the
 * codec that decodes the rest from an in-memory stream. Both buffers are per-instance state reused
 * on every write, so one instance must not serve concurrent writes.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.util.CollectionUtils;
import com.elrorio.c.stream.Codec;
import com.elrorio.c.stream.GrowableByteArrayOutput;
import com.elrorio.util.stream.fields.ByteArrayField;
import com.elrorio.util.stream.fields.ByteField;
import com.elrorio.inet.transfer.protocol.message.BytesMessage;
import com.elrorio.inet.transfer.protocol.message.CountMessage;
import com.elrorio.inet.transfer.protocol.message.CountMessage2;
import com.elrorio.inet.transfer.protocol.message.EmptyMessage;
import com.elrorio.inet.transfer.protocol.message.EmptyMessage2;
import com.elrorio.inet.transfer.protocol.message.ExtendedMessage;
import com.elrorio.inet.transfer.protocol.message.FlagMessage;
import com.elrorio.inet.transfer.protocol.message.FlagMessage2;
import com.elrorio.inet.transfer.protocol.message.HeaderMessage;
import com.elrorio.inet.transfer.protocol.message.IntMessage;
import com.elrorio.inet.transfer.protocol.message.IntMessage2;
import com.elrorio.inet.transfer.protocol.message.LongMessage;
import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.inet.transfer.protocol.message.MarkerMessage;
import com.elrorio.inet.transfer.protocol.message.NameBytesMessage;
import com.elrorio.inet.transfer.protocol.message.NameMessage;
import com.elrorio.inet.transfer.protocol.message.NamedMessage;
import com.elrorio.inet.transfer.protocol.message.NoticeMessage;
import com.elrorio.inet.transfer.protocol.message.NullMessage;
import com.elrorio.inet.transfer.protocol.message.PrefixMessage;
import com.elrorio.inet.transfer.protocol.message.RawMessage;
import com.elrorio.inet.transfer.protocol.message.RecordListMessage;
import com.elrorio.inet.transfer.protocol.message.ReplyMessage;
import com.elrorio.inet.transfer.protocol.message.SequenceMessage;
import com.elrorio.inet.transfer.protocol.message.SuffixTextMessage;
import com.elrorio.inet.transfer.protocol.message.TextMessageWrapper;
import com.elrorio.inet.transfer.protocol.message.TextPairMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class MessageCodec implements Codec<Message2> {
	/**
	 * Default wire codes 0 to 25, each bound to a message class and its codec; changing a code
	 * here changes how existing encoded data decodes.
	 */
	private static final TypeEntry[] DEFAULT_TYPES = CollectionUtils.arrayOf(new TypeEntry[]{
	TypeEntry.create(0, CountMessage2.class, new CountCodec()),
	TypeEntry.create(1, CountMessage.class, new CountCodec2()),
	TypeEntry.create(2, NullMessage.class, new NullCodec()),
	TypeEntry.create(3, HeaderMessage.class, new ShortTextCodec()),
	TypeEntry.create(4, EmptyMessage2.class, new EmptyCodec2()),
	TypeEntry.create(5, MarkerMessage.class, new MarkerCodec()),
	TypeEntry.create(6, EmptyMessage.class, new EmptyCodec()),
	TypeEntry.create(7, NameMessage.class, new PairCodec()),
	TypeEntry.create(8, SuffixTextMessage.class, new SuffixTextCodec()),
	TypeEntry.create(9, FlagMessage.class, new WrappedCodec()),
	TypeEntry.create(10, PrefixMessage.class, new PrefixTextCodec()),
	TypeEntry.create(11, BytesMessage.class, new BytesCodec()),
	TypeEntry.create(12, SequenceMessage.class, new StringCodec()),
	TypeEntry.create(13, RecordListMessage.class, new RecordListCodec()),
	TypeEntry.create(14, TextMessageWrapper.class, new TextCodec()),
	TypeEntry.create(15, TextPairMessage.class, new TextPairCodec()),
	TypeEntry.create(16, NamedMessage.class, new NamedCodec()),
	TypeEntry.create(17, FlagMessage2.class, new FlagCodec()),
	TypeEntry.create(18, ReplyMessage.class, new TwoStringCodec()),
	TypeEntry.create(19, LongMessage.class, new LongCodec()),
	TypeEntry.create(20, ExtendedMessage.class, new ExtendedCodec()),
	TypeEntry.create(21, IntMessage.class, new IntCodec2()),
	TypeEntry.create(22, NoticeMessage.class, new TimedCodec()),
	TypeEntry.create(23, IntMessage2.class, new IntCodec()),
	TypeEntry.create(24, NameBytesMessage.class, new NameBytesCodec()),
	TypeEntry.create(25, RawMessage.class, new RawCodec())
	});
	/**
	 * Lookup used when reading, from the type byte to its entry.
	 */
	private final Map<Integer, TypeEntry> byCode = CollectionUtils.newHashMap();
	/**
	 * Lookup used when writing, keyed by exact runtime class, so a subclass of a registered
	 * message class finds no entry.
	 */
	private final Map<Class, TypeEntry> byClass = CollectionUtils.newHashMap();
	/**
	 * Holds the type byte and payload of the message being written; it starts at 2048 bytes and
	 * grows as needed.
	 */
	private final GrowableByteArrayOutput requestBuffer = new GrowableByteArrayOutput(2048);
	/**
	 * Holds the length-framed copy of requestBuffer that is finally sent to the output.
	 */
	private final GrowableByteArrayOutput responseBuffer = new GrowableByteArrayOutput(2048);

	/**
	 * Builds a codec over the shared default table; every instance gets its own maps and buffers.
	 */
	public static MessageCodec createDefault() {
		return new MessageCodec(DEFAULT_TYPES);
	}

	public MessageCodec(TypeEntry... types) {
		registerTypes(types);
	}

	@Override
	public Message2 read(InputStream input) throws IOException {
		// The whole frame is read into memory before decoding starts, so a codec can never read
		// past the end of its own message.
		return decodeMessage(readAll(input));
	}

	@Override
	public void write(Message2 message, OutputStream output) throws IOException {
		// Order matters: flushBuffer copies whatever writeMessage left in requestBuffer, so the
		// message must be encoded first.
		writeMessage(message);
		flushBuffer(output);
	}

	private void registerTypes(TypeEntry[] types) {
		// Entries are added in array order, so a later entry with a repeated id or class replaces
		// the earlier one in that map.
		for (TypeEntry entry : types) {
			byCode.put(entry.id, entry);
			byClass.put(entry.type, entry);
		}
	}

	private ByteArrayInputStream readAll(InputStream in) throws IOException {
		// Reads one complete frame as written by flushBuffer, using the same ByteArrayField
		// format.
		byte[] bytes = ByteArrayField.read(in);
		return new ByteArrayInputStream(bytes);
	}

	private Message2 decodeMessage(ByteArrayInputStream combined) throws IOException {
		// Masking turns the signed byte into 0 to 255; for example, byte -1 becomes code 255
		// rather than -1.
		int code = ByteField.read(combined) & 0xFF;
		TypeEntry entry = byCode.get(code);
		// An unknown code fails the read with IOException instead of returning null.
		if (entry == null) {
			throw new IOException("Unknown message type code: " + code);
		}
		return entry.codec.read(combined);
	}

	// Each message is encoded as its type code followed by the codec's payload.
	private void writeMessage(Message2 msg) throws IOException {
		// Clears the previous message so that buffer contents never carry over between writes.
		requestBuffer.reset();
		// An unregistered class yields a null entry, and the next line then throws
		// NullPointerException.
		TypeEntry entry = byClass.get(msg.getClass());
		// The id is cast to a byte, and decodeMessage masks it back, so ids from 0 to 255
		// round-trip; for example, 200 is written as -56 and read as 200.
		ByteField.write((byte) entry.id, requestBuffer);
		entry.codec.write(msg, requestBuffer);
	}

	private void flushBuffer(OutputStream out) throws IOException {
		responseBuffer.reset();
		// Only the first size() bytes are framed, because the backing array can be larger than the
		// data written into it.
		ByteArrayField.write(requestBuffer.getBuffer(), 0, requestBuffer.size(), responseBuffer);
		responseBuffer.writeTo(out);
		// Flushes right away so that the whole frame reaches the peer before write returns.
		out.flush();
	}
}
