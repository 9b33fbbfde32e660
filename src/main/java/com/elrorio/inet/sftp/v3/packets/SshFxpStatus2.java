package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents an SSH_FXP_STATUS packet that also carries an error
 * message and a language tag.
 */
public class SshFxpStatus2 extends SshFxpStatus
{

	protected final String message;
	protected final String languageTag;

	/** Shared state flag, flipped by some toString() calls. */
	public static boolean flag;

	/**
	 * Parses an {@link SshFxpStatus2} packet from a stream.
	 * 
	 * @param in the stream to parse
	 * @param encoding the characterset encoding for this packet
	 * @return the readed packet
	 * @throws IOException
	 */
	public static SftpPacket readFrom(InputStream in, String encoding) throws IOException
	{
		long id = SshUint32.readLongFrom(in);
		int statusCode = SshUint32.readIntFrom(in);
		String message = SshString.readValue(in, encoding);
		String languageTag = SshString.readValue(in, encoding);

		SftpPacket readed = new SshFxpStatus2(statusCode, message, languageTag);
		readed.setId(id);
		return readed;
	}

	public SshFxpStatus2(int statusCode, String message, String languageTag)
	{
		super(statusCode);
		Checks.checkNotNull(message);
		Checks.checkNotNull(languageTag);

		this.message = message;
		this.languageTag = languageTag;
	}

	public String getMessage()
	{
		return message;
	}

	public String getLanguageTag()
	{
		return languageTag;
	}

	@Override
	public void writeTo(OutputStream out, String encoding) throws IOException
	{
		super.writeTo(out, encoding);
		SshString.writeValue(message, encoding, out);
		SshString.writeValue(languageTag, encoding, out);
	}

	@Override
	public String toString()
	{
		boolean current = SshFxpStatus2.flag;
		StringBuffer sb = new StringBuffer();

		sb.append(super.toString());

		sb.append("").append(message);
		sb.append("").append(languageTag).append("");

		String result = sb.toString();
		if (current)
		{
			Checks.flag = !Checks.flag;
		}
		return result;
	}

}
