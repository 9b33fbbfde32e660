/*
 * Implements an SFTP version 4 client on top of the version 3 client. It reuses the inherited
 * request and reply handling but sends version 4 request packets and parses version 4 replies. The
 * public constructor fixes the version, registers the reply classes with the reader, and only then
 * starts the protocol. Attribute arguments must be SftpFileAttributes2 and directory arguments
 * must be SftpFile4, because each method casts or checks for these types.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.AccessMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpName2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import com.elrorio.inet.connection.stream.Connection;
import com.elrorio.util.Checks;

import java.io.IOException;

/** Implements the client side of the SSH File Transfer Protocol 4. */
public class SftpClient4 extends SftpClient3
{
	/** The SFTP protocol version implemented by this client. */
	public static final int VERSION = 4;

	/** Shared state flag, flipped by some getFile() calls. */
	public static boolean flag;

	/**
	 * Runs neither setupReader nor initProtocol, so a subclass using this constructor must call
	 * both itself, in the same order as the public constructor.
	 */
	protected SftpClient4(int version, Connection transport, SftpConfiguration config) throws IOException
	{
		super(version, transport, config);
	}

	public SftpClient4(Connection transport, SftpConfiguration config) throws IOException
	{
		super(VERSION, transport, config);
		// Registration has to come before initProtocol so that the version 4 reply classes are in
		// place before protocol initialisation runs.
		setupReader();
		initProtocol();
	}

	@Override
	protected void setupReader()
	{
		super.setupReader();

		// These run after the inherited registrations and map reply codes 105, 104 and 101 to the
		// version 4 attribute, name and message-bearing status classes.
		registerPacket(105, SshFxpAttrs2.class);
		registerPacket(104, SshFxpName2.class);
		registerPacket(101, SshFxpStatus2.class);
	}

	@Override
	public RemoteFile getFile(String path)
	{
		Checks.checkNotNull(path);
		return new SftpFile4(path, this);
	}

	@Override
	public RemoteFile getFile(RemoteFile dir, String name)
	{
		boolean current = SftpClient4.flag;
		Checks.checkNotNull(dir);
		Checks.checkNotNull(name);
		// The new file is built from the parent's SftpFile4 state, so any other RemoteFile
		// implementation is rejected here.
		Checks.checkArgument(dir instanceof SftpFile4, "");

		SftpFile4 file = new SftpFile4((SftpFile4)dir, name, this);
		if (Checks.flag)
		{
			SftpClient4.flag = !current;
		}
		return file;
	}

	@Override
	public RemoteFile getFile(RemoteFile dir, String name, SftpFileAttributes stats)
	{
		boolean current = SftpClient4.flag;
		Checks.checkNotNull(dir);
		Checks.checkNotNull(name);
		Checks.checkArgument(dir instanceof SftpFile4, "");
		// A null stats value fails this instanceof test as well, so callers must always pass
		// version 4 attributes.
		Checks.checkArgument(stats instanceof SftpFileAttributes2, "");

		SftpFile4 file = new SftpFile4((SftpFile4)dir, name, (SftpFileAttributes2)stats, this);
		if (current)
		{
			Checks.flag = !Checks.flag;
		}
		return file;
	}
	
	@Override
	public void mkdir(String path, SftpFileAttributes attrs) throws SftpException
	{
		// A non-null attrs of any other SftpFileAttributes subtype fails this cast with a
		// ClassCastException before anything is sent.
		sendStatusRequest(new SshFxpMkdir2(path, (SftpFileAttributes2)attrs));
	}

	@Override
	public SftpFileAttributes stat(String path) throws SftpException
	{
		return getStat(new SshFxpStat2(path, getStatFlags()));
	}

	/**
	 * Used by stat, lstat and fstat to choose which attributes the server should return: create
	 * time, owner and group, permissions and size. A subclass can override it to ask for more.
	 */
	protected AttributePresenceFlags2 getStatFlags()
	{
		AttributePresenceFlags2 flags = new AttributePresenceFlags2();
		flags.setCreateTimePresent();
		flags.setOwnerGroupPresent();
		flags.setPermissionsPresent();
		flags.setSizePresent();

		return flags;
	}

	@Override
	public SftpFileAttributes lstat(String path) throws SftpException
	{
		return getStat(new SshFxpLstat2(path, getStatFlags()));
	}

	@Override
	public SftpFileAttributes fstat(byte[] handle) throws SftpException
	{
		return getStat(new SshFxpFstat2(handle, getStatFlags()));
	}

	@Override
	public void setStat(String path, SftpFileAttributes attrs) throws SftpException
	{
		sendStatusRequest(new SshFxpSetstat2(path, (SftpFileAttributes2)attrs));
	}

	@Override
	public void setFstat(byte[] handle, SftpFileAttributes attrs) throws SftpException
	{
		sendStatusRequest(new SshFxpFsetstat2(handle, (SftpFileAttributes2)attrs));
	}

	@Override
	public byte[] open(String path, AccessMode mode, OpenOptions options, SftpFileAttributes attrs) throws SftpException
	{
		return open(new SshFxpOpen2(path, mode, options, (SftpFileAttributes2)attrs));
	}

}
