/*
 * Runs a single file upload or download on its own thread, using a fresh transfer session that the
 * constructor opens from the browser's site profile and settings. The constructor picks the
 * direction from whichever of the task's local or remote transfer is set, applies
 * protocol-specific options, logs in and sets transfer mode and account details, all before run()
 * is started. run() then calls uploadFile or downloadFile, which set the local and remote
 * directories and move the file, while the session reports progress back through this object as
 * its listener. The direction flag, local file and size fields are shared between the transfer
 * methods and the progress callbacks.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.S3Transfer;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.util.StringUtils;

import java.io.File;

public class TransferThread extends Thread
implements FileTransferListener
{
	/**
	 * Session created by TransferFactory in the constructor and used by every transfer step and by
	 * disconnect; the constructor also registers this thread as its listener.
	 */
	private FileTransferSession transfer = null;
	private FtpBrowser settings = null;
	private boolean loggedIn = false;
	/**
	 * Direction chosen once in the constructor: true when the task carries a local transfer, false
	 * otherwise, including when the task carries neither. run() and progress() both branch on it.
	 */
	private boolean uploading = false;
	/**
	 * Set by uploadFile or downloadFile before the transfer starts, and checked by the progress
	 * reporters, which skip events while it is not a regular file.
	 */
	private File localFile = null;
	/**
	 * Byte count handed to the session and to progress updates: for a download, the local file's
	 * length when the download starts; for an upload, the progress controller's total byte count.
	 */
	private long fileSize = 0;
	/**
	 * Set only when run() gets through its transfer and cache bookkeeping without an exception.
	 */
	private boolean finished = false;
	final TransferTask context;
	/**
	 * Lookup table read by fixed index below: 0, 1, 3, 4 and 9 for SFTP line endings, 5 and 7 for
	 * the ftp and ftps protocol names, 2 and 8 for transfer types, 6 for the transferType
	 * parameter name, and 10 to 13 for the log messages.
	 */
	private static final String[] strings;
	static
	{
		// Each entry is decoded by XOR with a repeating five-value key.
		String[] ss = new String[14];
		char[] cs = "".toCharArray();
		int i = cs.length;
		for (int i_0_ = 0; i > i_0_; i_0_++)
		{
			char c = cs[i_0_];
			int key;
			switch (i_0_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_0_] = (char) (c ^ key);
		}
		ss[0] = "SFTP";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_1_ = 0; i > i_1_; i_1_++)
		{
			char c = cs[i_1_];
			int key;
			switch (i_1_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_1_] = (char) (c ^ key);
		}
		ss[1] = "unix";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_2_ = 0; i > i_2_; i_2_++)
		{
			char c = cs[i_2_];
			int key;
			switch (i_2_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_2_] = (char) (c ^ key);
		}
		ss[2] = "binary";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_3_ = 0; i > i_3_; i_3_++)
		{
			char c = cs[i_3_];
			int key;
			switch (i_3_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_3_] = (char) (c ^ key);
		}
		ss[3] = "windows";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_4_ = 0; i > i_4_; i_4_++)
		{
			char c = cs[i_4_];
			int key;
			switch (i_4_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_4_] = (char) (c ^ key);
		}
		ss[4] = "\r\n";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_5_ = 0; i > i_5_; i_5_++)
		{
			char c = cs[i_5_];
			int key;
			switch (i_5_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_5_] = (char) (c ^ key);
		}
		ss[5] = "ftp";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_6_ = 0; i > i_6_; i_6_++)
		{
			char c = cs[i_6_];
			int key;
			switch (i_6_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_6_] = (char) (c ^ key);
		}
		ss[6] = "transferType";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_7_ = 0; i > i_7_; i_7_++)
		{
			char c = cs[i_7_];
			int key;
			switch (i_7_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_7_] = (char) (c ^ key);
		}
		ss[7] = "ftps";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_8_ = 0; i > i_8_; i_8_++)
		{
			char c = cs[i_8_];
			int key;
			switch (i_8_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_8_] = (char) (c ^ key);
		}
		ss[8] = "ascii";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_9_ = 0; i > i_9_; i_9_++)
		{
			char c = cs[i_9_];
			int key;
			switch (i_9_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_9_] = (char) (c ^ key);
		}
		ss[9] = "mac";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_10_ = 0; i > i_10_; i_10_++)
		{
			char c = cs[i_10_];
			int key;
			switch (i_10_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_10_] = (char) (c ^ key);
		}
		ss[10] = "Downloading ";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_11_ = 0; i > i_11_; i_11_++)
		{
			char c = cs[i_11_];
			int key;
			switch (i_11_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_11_] = (char) (c ^ key);
		}
		ss[11] = " (";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_12_ = 0; i > i_12_; i_12_++)
		{
			char c = cs[i_12_];
			int key;
			switch (i_12_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_12_] = (char) (c ^ key);
		}
		ss[12] = " bytes)";
		cs = "".toCharArray();
		i = cs.length;
		for (int i_13_ = 0; i > i_13_; i_13_++)
		{
			char c = cs[i_13_];
			int key;
			switch (i_13_ % 5)
			{
			case 0:
				key = 44;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 104;
				break;
			}
			cs[i_13_] = (char) (c ^ key);
		}
		ss[13] = "Uploading ";
		strings = ss;
	}

	/**
	 * Registers the task with CacheCleaner as one upload or one download, then builds and
	 * configures the session. Failures while creating the session or during post-login setup are
	 * only printed; a failed login returns early, leaving loggedIn false and skipping the transfer
	 * mode, account and listing setup.
	 */
	public TransferThread(TransferTask tt)
	{
		context = tt;
		if (TransferTask.getLocalTransfer(tt) != null)
		{
			uploading = true;
			CacheCleaner.addUploads(1);
		}
		else if (TransferTask.getRemoteTransfer(tt) != null)
		{
			uploading = false;
			CacheCleaner.addDownloads(1);
		}
		// The site profile node from these settings supplies the host, credentials, port, protocol
		// and proxy data used below.
		settings = tt.getTransferHandler();
		SiteProfileNode node = settings.getSiteSettings();
		// TransferFactory flags are static, so they affect other sessions it creates: here retry
		// is only ever switched off and debug output only ever switched on, never reset.
		if (!settings.isRetryEnabled())
			TransferFactory.retryEnabled = settings.isRetryEnabled();
		if (settings.isDebugOutput())
			TransferFactory.debugOutput = true;
		try
		{
			transfer = TransferFactory.createTransfer(node);
			transfer.setDebugOutput(true);
			FilePrintStream filePrintStream = (FilePrintStream) tt
			.getConnection();
			// The task's connection is reopened as a FilePrintStream and becomes the session log;
			// run() closes it when the transfer ends.
			filePrintStream.reopenFile();
			transfer.setLog(filePrintStream);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		transfer.addTransferListener(this);
		transfer.setHost(node.getHost());
		transfer.setUserName(node.getUser());
		transfer.setPassword(node.getPassword());
		transfer.setBinaryMode(node.isPassive());
		transfer.setPort(node.getPort());
		String string = settings.getLineEndingMode();
		// SFTP sessions take their line terminator from the local setting
		if (node.getProtocol().startsWith(strings[0]) != false
				&& string.equals("") != true)
		{
			// This branch casts to SftpTransfer, so it relies on the factory returning that type
			// for protocols beginning with the upper-case prefix. Values other than unix, windows
			// or mac, compared ignoring case, leave the terminator untouched.
			if (string.equalsIgnoreCase(strings[1]) != false)
				((SftpTransfer) transfer).setLineTerminator("\n");
			else if (string.equalsIgnoreCase(strings[3]) != false)
				((SftpTransfer) transfer).setLineTerminator(strings[4]);
			else if (string.equalsIgnoreCase(strings[9]) != false)
				((SftpTransfer) transfer).setLineTerminator("\r");
		}
		// A selected count of 0 means no rate limit is set.
		if (settings.getSelectedCount() != 0)
			transfer.setRateLimit(settings.getSelectedCount());
		// Proxy address, credentials and type are applied only when the profile's isVerbose flag
		// is set.
		if (node.isVerbose())
		{
			transfer.setProxyAddress(node.getProxyHost(), node.getProxyPort());
			transfer.setProxyCredentials(node.getProxyUser(), node.getProxyPassword());
			transfer.setProxyType(node.getProxyType());
		}
		String protocol = node.getProtocol();
		boolean bool;
		if (protocol == null)
			bool = false;
		else
		{
			// Lower-cased prefix test, so protocols such as ftp and ftps both match here; a null
			// protocol turns the secure-mode options below off.
			bool = protocol.toLowerCase().startsWith(strings[5]);
		}
		// In secure mode the option applied depends on the concrete session class; other session
		// types get neither.
		if (settings.isSecureMode() && bool)
		{
			if (transfer instanceof FtpTransfer)
				((FtpTransfer) transfer).setAutoRetry(true);
			else if (transfer instanceof FtpsTransfer)
				((FtpsTransfer) transfer).setPassiveMode3(true);
		}
		if (settings.getDownloadFolder() != null)
			transfer.setProxy(settings.getDownloadFolder());
		try
		{
			// For S3, locale and starting directory are copied from the browser's already
			// configured session after login.
			transfer.login();
			if (transfer instanceof S3Transfer)
			{
				transfer.setLocale(((S3Transfer) settings.getTransfer()).getLocale());
				transfer.changeWorkingDirectory(settings.getTransfer().getCurrentDirectory());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		try
		{
			transfer.setKeepAlive(false);
			// The transferType parameter is compared trimmed and case-sensitively: exactly ascii
			// or binary switches the mode, any other value leaves the session's default.
			String setting = settings
			.getParameterOrProperty(strings[6]);
			if (setting != null)
			{
				if (setting.trim().equals(strings[8]))
					transfer.useAsciiMode();
				else if (setting.trim().equals(strings[2]))
					transfer.useBinaryMode();
			}
			// Set after login, keep-alive and transfer mode steps succeed; a later exception in
			// this block still leaves it true.
			loggedIn = true;
			// A non-empty account key is applied by exact protocol name, ignoring case: for ftps
			// it is passed to setProtocol, for ftp to createDirectory; other protocols ignore it.
			setting = settings.getAccountKey();
			if ((setting != null)
					&& (setting.length() > 0))
			{
				if (node.getProtocol()
				.equalsIgnoreCase(strings[7]))
					((FtpsTransfer) transfer)
					.setProtocol(setting);
				else if (node.getProtocol()
				.equalsIgnoreCase(strings[5]))
					((FtpTransfer) transfer)
					.createDirectory(setting);
			}
			// For ftps with listing enabled, a listing is requested with the configured option and
			// then abort2 is called on the session.
			bool = node.getProtocol()
			.equalsIgnoreCase(strings[7]);
			if (bool)
			{
				bool = settings.getConnectionSettings().isListingEnabled();
				if (bool)
				{
					((FtpsTransfer) transfer).listDirectories(settings
							.getConnectionSettings().getListingOption());
					((FtpsTransfer) transfer).abort2();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Synchronized on this thread object; cancels any running transfer before closing the session.
	 * loggedIn is cleared only if both calls succeed, otherwise the error is printed and the flag
	 * kept.
	 */
	public synchronized void disconnect()
	{
		try
		{
			transfer.cancelTransfer();
			transfer.close();
			loggedIn = false;
		}
		catch (FileTransferException filetransferexception)
		{
			filetransferexception.printStackTrace();
		}
	}

	public boolean isFinished()
	{
		return finished;
	}

	@Override
	public void run()
	{
		// An exception from either path is printed and logged through the connection manager, and
		// finished stays false; the session log is closed in every case.
		try
		{
			if (uploading)
			{
				uploadFile();
				CacheCleaner.uploadDone(settings);
			}
			else
			{
				downloadFile();
				CacheCleaner.downloadDone(settings);
			}
			finished = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			settings.getConnectionManager().log(ex.getMessage());
		}
		finally
		{
			transfer.getLog().close();
		}
	}

	/**
	 * For non-S3 sessions the given path becomes the remote working directory. For S3 the argument
	 * is not used: user name, password and current directory are copied from the browser's
	 * configured session, so the transfer uses whatever directory that session is in.
	 */
	private void changeRemoteDir(String string) throws FileTransferException
	{
		if (!(transfer instanceof S3Transfer))
		{
			transfer.changeWorkingDirectory(string);
			return;
		}
		// S3 sessions copy their settings from the configured session instead
		S3Transfer s3transfer = (S3Transfer) transfer;
		S3Transfer configured = (S3Transfer) settings.getTransfer();
		s3transfer.setUserName(configured.getUserName());
		s3transfer.setPassword(configured.getPassword());
		s3transfer.changeWorkingDirectory(configured.getCurrentDirectory());
	}

	/**
	 * The remote file's path names the local target file and its label is used as the remote
	 * directory. Only FileTransferException is caught here and logged, so run() still counts the
	 * download as done and sets finished.
	 */
	private void downloadFile() throws Exception
	{
		TransferSettings transfersettings = context.getRemoteFile();
		localFile = new File(transfersettings.getPath());
		settings.getConnectionManager().log(
				(strings[10] + localFile.getAbsolutePath()
						+ strings[11] + localFile.length()
						+ strings[12]));
		// The current local length is passed as the resume point: a 4096-byte partial file passes
		// 4096, and a file that does not exist yet passes 0 because File.length returns 0 for it.
		fileSize = localFile.length();
		try
		{
			transfer.changeLocalDirectory(localFile.getParentFile());
			changeRemoteDir(transfersettings.getLabel());
			transfer.resumeDownloadAt(localFile.getName(), fileSize);
		}
		catch (FileTransferException filetransferexception)
		{
			filetransferexception.printStackTrace();
			settings.getConnectionManager().log(filetransferexception.getMessage());
		}
	}

	/**
	 * Uploads the task's local file into its remote path, optionally under a suffixed name that is
	 * renamed to the real name afterwards. Any exception is caught and logged rather than
	 * rethrown, so run() still marks the upload done.
	 */
	private void uploadFile() throws Exception
	{
		boolean bool = false;
		DownloadInfo downloadinfo = context.getLocalFile();
		localFile = downloadinfo.getFile();
		fileSize = context.getProgressController().getTotalBytes();
		settings.getConnectionManager().log(
				(strings[13] + localFile.getAbsolutePath()
						+ strings[11] + fileSize
						+ strings[12]));
		String transferName = localFile.getName();
		try
		{
			// Transfer under a suffixed name first; it is renamed afterwards
			if (settings.isFileSuffixEnabled()
					&& settings.getFileSuffix() != null
					&& settings.getFileSuffix().length() > 0)
			{
				// A suffix with a leading dot is appended as is, otherwise a dot is inserted:
				// report.pdf with part gives report.pdf.part, with .tmp gives report.pdf.tmp.
				String suffix = settings.getFileSuffix();
				transferName = (suffix
						.startsWith(".")
						? (this.localFile
								.getName())
						+ suffix
								: ((this.localFile
										.getName())
										+ "."
										+ suffix));
			}
			transfer.changeLocalDirectory(localFile.getParentFile());
			changeRemoteDir(downloadinfo.getRemotePath());
			transfer.uploadWithOffset(localFile, transferName, fileSize);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			bool = true;
			settings.getConnectionManager().log(exception.getMessage());
		}
		finally
		{
			// Rename, listing refresh and close run only when the upload did not throw; after a
			// failure the session is not closed here.
			if (!bool)
			{
				try
				{
					// The rename needs a session that is not busy and a suffix string with a
					// value; this check reads the suffix alone, not isFileSuffixEnabled. If the
					// session has closed in the meantime it logs in again and re-enters the remote
					// directory first.
					bool = transfer.isBusy();
					if (!bool)
					{
						bool = StringUtils.hasValue(settings.getFileSuffix());
						if (bool)
						{
							bool = transfer.isSessionOpen();
							if (!bool)
							{
								transfer.login();
								changeRemoteDir(downloadinfo
										.getRemotePath());
							}
							transfer.renameFile3(transferName,
									localFile.getName());
						}
					}
				}
				catch (FileTransferException exception)
				{
					exception.printStackTrace();
					settings.getConnectionManager().log(exception.getMessage());
				}
				finally
				{
					// Runs even when the session was busy or the rename failed, so the browser's
					// remote listing is refreshed and this session closed after every upload that
					// did not throw.
					settings.refreshRemoteListing();
					transfer.close();
				}
			}
		}
	}

	/**
	 * Called by the session as transfer events arrive; routes to the reporter matching the
	 * direction fixed in the constructor.
	 */
	public void progress(FileTransferProgressEvent ftpfileTransferProgressEvent)
	{
		if (uploading)
		{
			reportLocalProgress(ftpfileTransferProgressEvent);
		}
		else
		{
			reportProgress(ftpfileTransferProgressEvent);
		}
	}

	/**
	 * Download progress is reported against the remote file's settings with the starting fileSize;
	 * events are dropped until the local file exists as a regular file.
	 */
	private void reportProgress(
			FileTransferProgressEvent fileTransferProgressEvent)
{
if(!localFile.isFile())
{
return;
}
settings.getConnectionManager().updateProgress(
fileTransferProgressEvent, context
.getRemoteFile(), fileSize, 1);
}
	/**
	 * Upload progress is reported against the local file and the total byte count from the
	 * progress controller, with the same regular-file check.
	 */
	private void reportLocalProgress(
			FileTransferProgressEvent fileTransferProgressEvent)
	{
		if (!localFile.isFile())
			return;
		settings.getConnectionManager().updateProgress(
				fileTransferProgressEvent, localFile, fileSize, 1);
	}

	/**
	 * Only progress events are acted on; this and the other listener callbacks below ignore their
	 * events.
	 */
	public void connected(FileTransferConnectedEvent fileTransferConnectedEvent)
	{
	}

	public void disconnected(FileTransferDisconnectedEvent ftpfiletransferdisconnectedevent)
	{
	}

	public void upload(FileTransferUploadEvent ftpfiletransferuploadevent)
	{
	}

	public void download(FileTransferDownloadEvent ftpfiletransferdownloadevent)
	{
	}

	public void commandSent(FileTransferCommandEvent ftpfiletransfercommandevent)
	{
	}

	public void responseReceived(FileTransferResponseEvent ftpfiletransferresponseevent)
	{
	}

	public void deleteDir(FileTransferDeleteDirEvent ftpfiletransferdeletedirevent)
	{
	}

	public void deleteFile(FileTransferDeleteFileEvent ftpfiletransferdeletefileevent)
	{
	}

	public void renameFile(FileTransferRenameFileEvent ftpfiletransferrenamefileevent)
	{
	}

	public void createDir(FileTransferCreateDirEvent ftpfiletransfercreatedirevent)
	{
	}

	public void changeDir(FileTransferChangeDirEvent ftpfiletransferchangedirevent)
	{
	}
}
