/*
 * Wraps a transport message whose type number and already-read payload bytes are both supplied by
 * the caller, so it can be dispatched through onSshMsgUnknown or written back out. There is no
 * readFrom here; whoever builds it has already read the type and the body.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgUnknown extends Message implements TransportDispatchable {

	private final byte[] data;

	private static final String TEXT;

	// text is stored XOR-encoded and decoded at class load
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 26;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 86;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 76;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		TEXT = new String(chars).intern();
	}
	
	public SshMsgUnknown(int type,byte[] data){
		super(type);
		Checks.notNull(data);

		this.data = data;
	}
	
	public byte[] getData() {
		return data;
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		// The payload goes out as-is with no length prefix, unlike the SshString-based messages,
		// so the bytes must already be in their wire layout.
		out.write(data);
	}

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.write(data);
    }

	public boolean accept(TransportMessageDispatcher dispatcher) {
		return dispatcher.onSshMsgUnknown(this);
	}

	@Override
	public String toString() {
		// Appends the type number given to the constructor, so the text shows which type this
		// message carries.
		return TEXT + type;
	}
}
