package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents the SSH_FXP_READLINK packet defined in the SSH File
 * Transfer Protocol (SFTP) Specifications 3.0.
 * 
 */
public class SshFxpReadlink extends SftpPacket implements Dispatchable
{
	/** The SSH_FXP_READLINK packet type */
	public static final int TYPE = 19;

	private final String path;

	/**
	 * Parses an {@link SshFxpReadlink} packet from a stream.
	 * 
	 * @param in the stream to parse
	 * @param encoding the characterset encoding for this packet
	 * @return the readed packet
	 * @throws IOException
	 */
	public static SftpPacket readFrom(InputStream in, String encoding) throws IOException
	{
		long id = SshUint32.readLongFrom(in);
		String path = SshString.readValue(in, encoding);

		SftpPacket readed = new SshFxpReadlink(path);
		readed.setId(id);
		return readed;
	}
	
	public SshFxpReadlink(String path)
	{
		super(TYPE);
		Checks.checkNotNull(path);

		this.path = path;
	}
	
	public String getPath()
	{
		return path;
	}

	@Override
	public void writeTo(OutputStream out, String encoding) throws IOException
	{
		super.writeTo(out, encoding);
		SshString.writeValue(path, encoding, out);
	}

	public SftpPacket accept(PacketDispatcher dispatcher) throws IOException
	{
		Checks.checkNotNull(dispatcher);
		return ((PacketDispatcher3)dispatcher).onSshFxpReadlink(this);
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("").append(path);

		return sb.toString();
	}

}
