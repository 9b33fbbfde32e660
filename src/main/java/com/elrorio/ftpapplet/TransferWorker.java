/*
 * Runs a batch of local files and folders as one upload job on its own thread, over a single file
 * transfer session built from the browser's site profile. The constructor configures the session,
 * queues a task for each plain file, logs in and changes to the remote directory. run() then walks
 * the list and picks, for each entry, a resumed upload, a directory upload, a suffix download or a
 * plain upload. Of the listener callbacks, only progress has a body: it turns session events into
 * tasks and progress updates. The shared done list, guarded by the synchronized methods, lets
 * enqueue and startTransfer make run skip entries.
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
import com.elrorio.filetransfer.FileTransferAccessException;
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
import java.util.Vector;

import javax.swing.JOptionPane;

public class TransferWorker extends Thread implements FileTransferListener {
  /**
   * Context that supplies the remote path text and the current local directory; settings, thread
   * count and failure reporting mostly go through session instead.
   */
  final TransferContext parent;
  private FileTransferSession transfer = null;
  private Vector files = null;
  private boolean running = false;
  private TransferContext session = null;
  private boolean ready = true;
  private DownloadInfo currentFile = null;
  private Vector filters = null;
  /**
   * Absolute paths already handled or cancelled; run skips any entry whose path is here, and the
   * list is cleared when the batch ends.
   */
  private Vector done = null;
  /**
   * Thread count for the current directory upload, read from session just before use.
   */
  private int count = 0;
  private TextAreaPrintStream listener = null;
  /**
   * Local paths already announced to the connection manager during the current entry; run replaces
   * it with an empty list for each entry.
   */
  private Vector<String> uploaded = null;

  public TransferWorker(final TransferContext tc, final TransferContext tc1, final Vector vector, final Vector vector1) {
    super();
    parent = tc;
    session = tc1;
    files = vector;
    filters = vector1;
    done = new Vector();
    currentFile = new DownloadInfo();
    SiteProfileNode sitenode = TransferContext.getBrowser(session).getSiteSettings();
    boolean flag = TransferContext.getBrowser(session).isRetryEnabled();
    if (!flag) {
      TransferFactory.retryEnabled = TransferContext.getBrowser(session).isRetryEnabled();
    }
    flag = TransferContext.getBrowser(session).isDebugOutput();
    if (flag) {
      TransferFactory.debugOutput = true;
    }
    // The session must be created first, since every later setter in the constructor works on it.
    try {
      transfer = TransferFactory.createTransfer(sitenode);
      transfer.setDebugOutput(true);
      // Queue every plain file of the selection up front
      for (int i = 0; i < vector.size(); i++) {
        File file = (File) vector.get(i);
        if (file.isFile()) {
          DownloadInfo downloadinfo = new DownloadInfo();
          downloadinfo.setFile(file);
          downloadinfo.setPath(TransferContext.getBrowser(parent).getRemotePathText());
          // The false flag is used for these top-level entries, whereas progress passes true for
          // tasks made for files inside an uploaded directory.
          TransferTask transfertask = new TransferTask(downloadinfo, this, false);
          TransferContext.getBrowser(session).getConnectionManager().addTask(transfertask);
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    // Registering as listener is what routes the session's progress events into progress() below.
    transfer.addTransferListener(this);
    transfer.changeLocalDirectory(new File(TransferContext.getBrowser(tc1).getCurrentLocalDir()));
    transfer.setHost(sitenode.getHost());
    transfer.setUserName(sitenode.getUser());
    // The password comes from SessionToken rather than from the site profile.
    transfer.setPassword(SessionToken.getToken());
    transfer.setBinaryMode(sitenode.isPassive());
    transfer.setPort(sitenode.getPort());
    final String s = TransferContext.getBrowser(session).getLineEndingMode();
    // Line endings apply only when the protocol starts with "SFTP": "unix" gives LF, "windows"
    // CRLF and "mac" CR, compared ignoring case; an empty or other mode leaves the terminator
    // unchanged.
    if (sitenode.getProtocol().startsWith(strings[0])) {
      if (!s.equals("")) {
        if (s.equalsIgnoreCase(strings[7])) {
          ((SftpTransfer) transfer).setLineTerminator("\n");
        } else if (s.equalsIgnoreCase(strings[3])) {
          ((SftpTransfer) transfer).setLineTerminator(strings[10]);
        } else if (s.equalsIgnoreCase(strings[6])) {
          ((SftpTransfer) transfer).setLineTerminator("\r");
        }
      }
    }
    if (TransferContext.getBrowser(session).getSelectedCount() != 0) {
      transfer.setRateLimit((long) TransferContext.getBrowser(session).getSelectedCount());
    }
    // Proxy host, credentials and type are applied only when the profile's verbose flag is set.
    if (sitenode.isVerbose()) {
      transfer.setProxyAddress(sitenode.getProxyHost(), sitenode.getProxyPort());
      transfer.setProxyCredentials(sitenode.getProxyUser(), sitenode.getProxyPassword());
      transfer.setProxyType(sitenode.getProxyType());
    }
    // A null protocol stays null so flag3 is false; otherwise any lowercase name starting with
    // "ftp" sets it, which includes "ftps".
    final String s1 = sitenode.getProtocol();
    final String s2 = (s1 != null) ? s1.toLowerCase() : null;
    final boolean flag3 = (s2 != null) && s2.startsWith(strings[8]);
    FtpBrowser siteprofile = TransferContext.getBrowser(session);
    // With secure mode on and an ftp-like protocol, FtpTransfer sessions get auto retry and
    // FtpsTransfer sessions the third passive mode; other session types are left as they are.
    if (siteprofile.isSecureMode()) {
      if (flag3) {
        if (transfer instanceof FtpTransfer) {
          ((FtpTransfer) transfer).setAutoRetry(true);
        } else if (transfer instanceof FtpsTransfer) {
          ((FtpsTransfer) transfer).setPassiveMode3(true);
        }
      }
    }

    if (TransferContext.getBrowser(session).getDownloadFolder() != null) {
      transfer.setProxy(TransferContext.getBrowser(session).getDownloadFolder());
    }
    if (transfer instanceof S3Transfer) {
      // An S3 session takes its locale from the browser's own S3 transfer.
      transfer.setLocale(((S3Transfer) TransferContext.getBrowser(session).getTransfer()).getLocale());
    }
    try {
      // The log stream is attached before login, so anything the session logs while logging in
      // goes to it.
      createListener();
      transfer.login();
      transfer.setKeepAlive(false);
      // The trimmed transferType value picks "ascii" or "binary" mode; a missing or other value
      // keeps the mode already set.
      final String s3 = TransferContext.getBrowser(tc1).getParameterOrProperty(strings[9]);
      if (s3 != null) {
        if (s3.trim().equals(strings[1])) {
          transfer.useAsciiMode();
        } else if (s3.trim().equals(strings[11])) {
          transfer.useBinaryMode();
        }
      }
      running = true;
      if (running) {
        // A non-empty account key goes to setProtocol on ftps profiles and to createDirectory on
        // ftp profiles; both protocol checks ignore case.
        String s4 = TransferContext.getBrowser(session).getAccountKey();
        if (s4 != null && s4.length() > 0) {
          if (sitenode.getProtocol().equalsIgnoreCase(strings[5])) {
            ((FtpsTransfer) transfer).setProtocol(s4);
          } else if (sitenode.getProtocol().equalsIgnoreCase(strings[8])) {
            ((FtpTransfer) transfer).createDirectory(s4);
          }
        }
        if (sitenode.getProtocol().equalsIgnoreCase(strings[5])) {
          if (TransferContext.getBrowser(session).getConnectionSettings().isListingEnabled()) {
            ((FtpsTransfer) transfer).listDirectories(TransferContext.getBrowser(session).getConnectionSettings().getListingOption());
            ((FtpsTransfer) transfer).abort2();
          }
        }
      }
      // Non-S3 sessions end by changing to the remote path shown in parent's browser and return
      // here. S3 sessions instead copy user name, password and current directory from the
      // browser's own S3 transfer.
      if (!(transfer instanceof S3Transfer)) {
        transfer.changeWorkingDirectory(TransferContext.getBrowser(tc).getRemotePathText());
        return;
      }
      {
        final S3Transfer configured = (S3Transfer) transfer;
        final S3Transfer template = (S3Transfer) TransferContext.getBrowser(tc).getTransfer();
        configured.setUserName(template.getUserName());
        configured.setPassword(template.getPassword());
        configured.changeWorkingDirectory(template.getCurrentDirectory());
      }
    } catch (Exception exception1) {
      exception1.printStackTrace();
      running = false;
      session.onTransferFailed();
      TransferContext.getBrowser(tc).getConnectionManager().connectionFailed();
      JOptionPane.showMessageDialog(TransferContext.getBrowser(tc).getRootContainer(),
          TransferContext.getBrowser(tc).translateMessage(strings[2]), TransferContext.getBrowser(tc).translateMessage(strings[4]), 2);
    }
  }

  private synchronized void setReady(final boolean flag) {
    ready = flag;
  }

  public boolean isReady() {
    return ready;
  }

  /**
   * Marks a task's local path as done, at most once per path. If the entry now running is a
   * directory, the session's local directory is pointed at that path. If it is a file with the
   * same path, the running transfer is cancelled; run later skips any queued entry with that path.
   */
  public synchronized void enqueue(final TransferTask transfertask) {
    final String s = transfertask.getLocalFile().getFile().getAbsolutePath();
    if (done.contains(s))
      return;
    done.add(s);
    if (currentFile.getFile().isDirectory()) {
      transfer.setLocalDirectory(s);
      return;
    }
    if (!currentFile.getFile().isFile())
      return;
    if (s.equals(currentFile.getFile().getAbsolutePath())) {
      transfer.cancelTransfer();
    }
  }

  /**
   * Stops the current entry, aborting uploads for a directory and cancelling for a file, then
   * marks every listed path as done so run skips all remaining entries.
   */
  public synchronized void startTransfer() {
    if (currentFile.getFile().isDirectory()) {
      transfer.abortUploads();
    } else {
      transfer.cancelTransfer();
    }
    for (int i = 0; i < files.size(); i++) {
      String s = ((File) files.get(i)).getAbsolutePath();
      if (!done.contains(s)) {
        done.add(s);
      }
    }
  }

  /**
   * Returns false only when the file matches the filters and the prompt answers NO; every other
   * case, including no filter match, proceeds.
   */
  private boolean needsTransfer() {
    if (TransferContext.matchesFilters(session, currentFile.getFile(), filters)) {
      final DialogChoice triplestate = TransferContext.promptChoice(session, currentFile.getFile(), files.size());
      if (triplestate == DialogChoice.NO)
        return false;
      if (triplestate == DialogChoice.YES_TO_ALL) {
        return true;
      }
      if (triplestate == DialogChoice.YES) {
        return true;
      }
    }
    return true;
  }

  public FileTransferSession getTransfer() {
    return transfer;
  }

  public TextAreaPrintStream getListener() {
    return listener;
  }

  /**
   * The new stream replaces any earlier one and becomes the session's log; run closes it when the
   * batch ends.
   */
  public void createListener() {
    listener = new FilePrintStream();
    transfer.setLog(listener);
  }

  public FtpBrowser getConfig() {
    return TransferContext.getBrowser(session);
  }

  /**
   * Processes entries in list order on this thread, then closes the session and resets shared
   * state in the finally block whether close succeeds or not.
   */
  @Override
  public void run() {
    for (int i = 0; i < files.size(); i++) {
      boolean flag = false;
      final File file = (File) files.get(i);
      currentFile.setFile(file);
      uploaded = new Vector<>();
      if (done.contains(file.getAbsolutePath()))
        continue;
      // Clears any cancel left over from enqueue or startTransfer on an earlier entry.
      transfer.resetCancelled();
      if (!needsTransfer())
        continue;
      TransferContext.getBrowser(session).getConnectionManager().transferStarted();
      try {
        // A positive transfer size on a non-directory resumes the upload from that offset. A
        // suffix of "bak" or ".bak" both turn report.txt into the remote name report.txt.bak.
        if (TransferContext.getTransferSize(session) > 0L && !file.isDirectory()) {
          String s = file.getName();
          if (TransferContext.getBrowser(session).isFileSuffixEnabled()
              && TransferContext.getBrowser(session).getFileSuffix() != null
              && TransferContext.getBrowser(session).getFileSuffix().length() > 0) {
            final String s2 = TransferContext.getBrowser(parent).getFileSuffix();
            if (s2.startsWith(".")) {
              s = file.getName() + s2;
            } else {
              s = file.getName() + "." + s2;
            }
          }
          transfer.uploadWithOffset(file, s, TransferContext.getTransferSize(session));
        } else if (file.isDirectory()) {
          if (TransferContext.getBrowser(session).isDirectoryMode()) {
            // With more than one thread, the threads are prepared, the retrying upload runs with
            // that count, and the count is handed back to session afterwards.
            count = session.getThreadCount();
            if (count > 1) {
              session.prepareThreads(count);
              transfer.uploadWithOptionsRetry(file, TransferContext.getBrowser(session).getUploadOption(), TransferContext.getBrowser(session).getUploadMode(),
                  TransferContext.getBrowser(session).getFileSuffix(), count);
              session.updateThreadCount(count);
            } else {
              transfer.uploadWithOptions(file, TransferContext.getBrowser(session).getUploadOption(), TransferContext.getBrowser(session).getUploadMode(),
                  TransferContext.getBrowser(session).getFileSuffix());
            }
          } else {
            // Without directory mode, the folder is handed to processDirectory instead of being
            // uploaded by this session.
            TransferContext.processDirectory(parent, file);
          }
        } else if (StringUtils.hasValue(TransferContext.getBrowser(session).getFileSuffix()) && file.isFile()) {
          // A non-empty suffix on a plain file, with no resume offset, takes the downloadFileTo
          // branch instead of an upload.
          transfer.downloadFileTo(TransferContext.getBrowser(session).getFileSuffix(), file);
        } else if (file.isFile()) {
          transfer.upload(file);
          // Local deletion happens only in the plain upload branch, after upload returns without
          // throwing.
          if (TransferContext.isDeleteAfterUpload(session)) {
            file.delete();
          }
        }
        // Runs only when the entry's transfer step completes without throwing.
        CacheCleaner.clean(TransferContext.getBrowser(parent));
      } catch (FileTransferAccessException exception) {
        session.onTransferFailed();
        exception.printStackTrace();
        flag = true;
        MessageDialogs.showError(TransferContext.getBrowser(parent));
      } catch (FileTransferException exception1) {
        session.onTransferFailed();
        exception1.printStackTrace();
        flag = true;
      } catch (Exception exception2) {
        session.onTransferFailed();
        flag = true;
        exception2.printStackTrace();
      }
      // Only failed entries are reported here, and only when the session is no longer busy.
      if (!transfer.isBusy()) {
        if (flag) {
          TransferContext.getBrowser(session).getConnectionManager().transferFinished(currentFile, flag);
        }
      }
    }
    try {
      transfer.close();
    } catch (Exception exception3) {
      exception3.printStackTrace();
    } finally {
      running = false;
      setReady(false);
      session.updateThreadCount(1);
      TransferContext.getBrowser(session).getConnectionManager().allTransfersFinished();
      done.clear();
      uploaded.clear();
      getListener().close();
    }
  }

  /**
   * Maps a local path to its remote parent directory. With local dir /home/u/site and path
   * /home/u/site/img/a.png, the prefix removal gives /img/a.png, dropping the first character
   * gives img/a.png, and cutting at the last separator leaves img. Separators become
   * REMOTE_SEPARATOR and the result is prefixed with the remote path text.
   */
  private String toRelativePath(final String s) {
    String s1 = s.replace(TransferContext.getBrowser(parent).getCurrentLocalDir(), "");
    s1 = s1.substring(1);
    return TransferContext.getBrowser(session).getRemotePathText() + s1.substring(0, s1.lastIndexOf(File.separator)).replace(File.separator, Constants.REMOTE_SEPARATOR);
  }

  /**
   * For a single file, progress is reported against the current file. For a directory, each event
   * names the file being sent, which gets a task and is registered the first time it appears. Any
   * other entry is ignored.
   */
  public synchronized void progress(final FileTransferProgressEvent filetransferprogressevent) {
    if (currentFile.getFile().isFile()) {
      TransferContext.getBrowser(session).getConnectionManager().updateProgress(filetransferprogressevent, currentFile.getFile(),
          TransferContext.getTransferSize(session), 1);
      return;
    }
    if (!currentFile.getFile().isDirectory())
      return;
    final File file = new File(filetransferprogressevent.getLocalFilePath());
    final DownloadInfo downloadinfo = new DownloadInfo();
    downloadinfo.setFile(file);
    downloadinfo.setPath(toRelativePath(filetransferprogressevent.getLocalFilePath()));
    // The uploaded list keeps repeated events for the same file from adding duplicate tasks.
    if (!uploaded.contains(filetransferprogressevent.getLocalFilePath())) {
      final TransferTask transfertask = new TransferTask(downloadinfo, this, true);
      TransferContext.getBrowser(session).getConnectionManager().addFile(file);
      TransferContext.getBrowser(session).getConnectionManager().addTask(transfertask);
      uploaded.add(filetransferprogressevent.getLocalFilePath());
    }
    TransferContext.getBrowser(session).getConnectionManager().updateProgress(filetransferprogressevent, file,
        TransferContext.getTransferSize(session), 1);
  }

  /**
   * These callbacks are deliberately empty; only progress reacts to session events.
   */
  public void changeDir(FileTransferChangeDirEvent filetransferchangedirevent) {
  }

  public void commandSent(FileTransferCommandEvent filetransfercommandevent) {
  }

  public void connected(FileTransferConnectedEvent filetransferconnectedevent) {
  }

  public void createDir(FileTransferCreateDirEvent filetransfercreatedirevent) {
  }

  public void deleteDir(FileTransferDeleteDirEvent filetransferdeletedirevent) {
  }

  public void deleteFile(FileTransferDeleteFileEvent filetransferdeletefileevent) {
  }

  public void disconnected(FileTransferDisconnectedEvent filetransferdisconnectedevent) {
  }

  public void download(FileTransferDownloadEvent filetransferdownloadevent) {
  }

  public void renameFile(FileTransferRenameFileEvent filetransferrenamefileevent) {
  }

  public void responseReceived(FileTransferResponseEvent filetransferresponseevent) {
  }

  public void upload(FileTransferUploadEvent filetransferuploadevent) {
  }

  /**
   * Protocol names, line-ending modes, message keys and mode names, read by index in the
   * constructor; index 10 is the CRLF terminator used for the windows mode.
   */
  private static final String[] strings = {
      "SFTP",
      "ascii",
      "transfer.connectFailed",
      "windows",
      "error.title",
      "ftps",
      "mac",
      "unix",
      "ftp",
      "transferType",
      "\r\n",
      "binary"
  };

  // Strings are stored XOR-encoded with a five-character key
  private static String decode(final String s) {
    final char[] c = s.toCharArray();
    for (int i = 0, j = c.length; j > i; i++) {
      int k = 0;
      switch (i % 5) {
        case 0:
          k = ':';
          break;
        case 1:
          k = '@';
          break;
        case 2:
          k = 'Z';
          break;
        case 3:
          k = '5';
          break;
        default:
          k = 'v';
          break;
      }
      c[i] = (char) (k ^ c[i]);
    }
    return new String(c).intern();
  }
}
