/*
 * Opens an SFTP version 4 file for random access, sending attributes that mark the file as a
 * regular file when the handle is opened.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.AccessMode;
import com.elrorio.inet.file.FileType;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.util.Checks;

/** This class allows random access to SFTP files. */
public class SftpRandomAccessFile2 extends SftpRandomAccessFile
{

	/**
	 * This is static because it has to run inside the this(...) call, before the instance exists.
	 * The file's file system must be an SftpClient4.
	 */
	private static byte[] openHandle(SftpFile file, AccessMode mode, OpenOptions options) throws SftpException
	{
		Checks.checkNotNull(file);
		Checks.checkNotNull(mode);
		Checks.checkNotNull(options);

		SftpFileAttributes2 attrs = new SftpFileAttributes2();
		attrs.setType(FileType.REGULAR);
		
		return ((SftpClient4)file.getFileSystem()).open(file.getPath(), mode, options, attrs);
	}

	public SftpRandomAccessFile2(SftpFile file, AccessMode mode, OpenOptions options) throws SftpException
	{
		this(openHandle(file, mode, options), (SftpClient)file.getFileSystem());

		// The file is set only after the delegating constructor returns, because it cannot be
		// assigned before this(...).
		this.file = file;
	}

	protected SftpRandomAccessFile2(byte[] handle, SftpClient client)
	{
		super(handle, client);
	}

}
