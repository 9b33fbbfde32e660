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
 * This class represents the SSH_FXP_SYMLINK packet defined in the SSH File
 * Transfer Protocol (SFTP) Specifications 3.0.
 * 
 */
public class SshFxpSymlink extends SftpPacket implements Dispatchable
{
	/** The SSH_FXP_SYMLINK packet type */
	public static final int TYPE = 20;

	private final String linkPath;
	private final String targetPath;

	/**
	 * Parses an {@link SshFxpSymlink} packet from a stream.
	 * 
	 * @param in the stream to parse
	 * @param encoding the characterset encoding for this packet
	 * @return the readed packet
	 * @throws IOException
	 */
	public static SftpPacket readFrom(InputStream in, String encoding) throws IOException
	{
		long id = SshUint32.readLongFrom(in);
		String linkPath = SshString.readValue(in, encoding);
		String targetPath = SshString.readValue(in, encoding);

		SftpPacket readed = new SshFxpSymlink(linkPath, targetPath);
		readed.setId(id);
		return readed;
	}
	
	public SshFxpSymlink(String linkPath, String targetPath)
	{
		super(TYPE);
		Checks.checkNotNull(linkPath);
		Checks.checkNotNull(targetPath);

		this.linkPath = linkPath;
		this.targetPath = targetPath;
	}
	
	public String getLinkPath()
	{
		return linkPath;
	}

	public String getTargetPath()
	{
		return targetPath;
	}

	@Override
	public void writeTo(OutputStream out, String encoding) throws IOException
	{
		super.writeTo(out, encoding);
		SshString.writeValue(linkPath, encoding, out);
		SshString.writeValue(targetPath, encoding, out);
	}

	public SftpPacket accept(PacketDispatcher dispatcher) throws IOException
	{
		Checks.checkNotNull(dispatcher);
		return ((PacketDispatcher3)dispatcher).onSshFxpSymlink(this);
	}

	@Override
	public String toString()
	{
		boolean current = SshFxpStatus2.flag;
		StringBuffer sb = new StringBuffer();

		sb.append("");
		sb.append("").append(linkPath);
		sb.append("").append(targetPath);

		String result = sb.toString();
		if (Checks.flag)
		{
			SshFxpStatus2.flag = !current;
		}
		return result;
	}

}
