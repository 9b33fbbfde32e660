package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.SftpTransfer;

import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;

public class TransferWorker extends Thread implements FileTransferListener {
  final TransferContext parent;
  private com.elrorio.filetransfer.s transfer = null;
  private Vector files = null;
  private boolean running = false;
  private TransferContext session = null;
  private boolean ready = true;
  private DownloadInfo currentFile = null;
  private Vector filters = null;
  private Vector done = null;
  private int count = 0;
  private TextAreaPrintStream listener = null;
  private Vector<String> uploaded = null;

  public TransferWorker(final TransferContext tc, final TransferContext tc1, final Vector vector, final Vector vector1) {
    super();
    parent = tc;
    session = tc1;
    files = vector;
    filters = vector1;
    done = new Vector();
    currentFile = new DownloadInfo();
    SiteProfileNode sitenode = TransferContext.getBrowser(session).getSiteProfile();
    boolean flag = TransferContext.getBrowser(session).isCompatibilityMode();
    if (!flag) {
      TransferFactory.compatibilityMode = TransferContext.getBrowser(session).isCompatibilityMode();
    }
    flag = TransferContext.getBrowser(session).isExtendedMode();
    if (flag) {
      TransferFactory.extendedMode = true;
    }
    try {
      transfer = TransferFactory.createTransfer(sitenode);
      transfer.d(true);
      // Queue every plain file of the selection up front
      for (int i = 0; i < vector.size(); i++) {
        File file = (File) vector.get(i);
        if (file.isFile()) {
          DownloadInfo downloadinfo = new DownloadInfo();
          downloadinfo.setFile(file);
          downloadinfo.setPath(TransferContext.getBrowser(parent).getRemoteDirectory());
          TransferTask transfertask = new TransferTask(downloadinfo, this, false);
          TransferContext.getBrowser(session).getQueuePanel().addTask(transfertask);
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    transfer.a(this);
    transfer.a(new File(TransferContext.getBrowser(tc1).getLocalDirectory()));
    transfer.w(sitenode.getConnectTimeout());
    transfer.y(sitenode.getCharset());
    transfer.x(PasswordToken.getToken());
    transfer.e(sitenode.getTransferMode());
    transfer.a(sitenode.getBufferSize());
    final String s = TransferContext.getBrowser(session).getLineEnding();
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
    if (TransferContext.getBrowser(session).getTransferLimit() != 0) {
      transfer.a((long) TransferContext.getBrowser(session).getTransferLimit());
    }
    if (sitenode.isProxyEnabled()) {
      transfer.a(sitenode.getProxyHost(), sitenode.getProxyPort());
      transfer.d(sitenode.getProxyUser(), sitenode.getProxyPassword());
      transfer.B(sitenode.getProxyType());
    }
    final String s1 = sitenode.getProtocol();
    final String s2 = (s1 != null) ? s1.toLowerCase() : null;
    final boolean flag3 = (s2 != null) && s2.startsWith(strings[8]);
    FtpBrowser siteprofile = TransferContext.getBrowser(session);
    if (siteprofile.isSecureMode()) {
      if (flag3) {
        if (transfer instanceof FtpTransfer) {
          ((FtpTransfer) transfer).m(true);
        } else if (transfer instanceof FtpsTransfer) {
          ((FtpsTransfer) transfer).f(true);
        }
      }
    }

    if (TransferContext.getBrowser(session).getExtraSetting() != null) {
      transfer.o(TransferContext.getBrowser(session).getExtraSetting());
    }
    if (transfer instanceof com.elrorio.filetransfer.j) {
      transfer.d(TransferContext.getBrowser(session).getTemplateTransfer().f());
      transfer.a(TransferContext.getBrowser(session).getTemplateTransfer().g());
    }
    try {
      createListener();
      transfer.b();
      transfer.c(false);
      final String s3 = TransferContext.getBrowser(tc1).getParameter(strings[9]);
      if (s3 != null) {
        if (s3.trim().equals(strings[1])) {
          transfer.z();
        } else if (s3.trim().equals(strings[11])) {
          transfer.A();
        }
      }
      running = true;
      if (running) {
        String s4 = TransferContext.getBrowser(session).getSecurityValue();
        if (s4 != null && s4.length() > 0) {
          if (TransferContext.getBrowser(session).getProtocolSettings().getProtocolName().equalsIgnoreCase(strings[5])) {
            ((FtpsTransfer) transfer).D(s4);
          } else if (TransferContext.getBrowser(session).getProtocolSettings().getProtocolName().equalsIgnoreCase(strings[8])) {
            ((FtpTransfer) transfer).D(s4);
          }
        }
        if (TransferContext.getBrowser(session).getProtocolSettings().getProtocolName().equalsIgnoreCase(strings[5])) {
          if (TransferContext.getBrowser(session).getProtocolSettings().isSecureOptionEnabled()) {
            ((FtpsTransfer) transfer).n(TransferContext.getBrowser(session).getProtocolSettings().getSecureOptionValue());
            ((FtpsTransfer) transfer).G();
          }
        }
      }
      if (!(transfer instanceof com.elrorio.filetransfer.j)) {
        transfer.v(TransferContext.getBrowser(tc).getRemoteDirectory());
        return;
      }
      {
        final com.elrorio.filetransfer.j configured = (com.elrorio.filetransfer.j) transfer;
        final com.elrorio.filetransfer.j template = (com.elrorio.filetransfer.j) TransferContext.getBrowser(tc).getTemplateTransfer();
        configured.a(template.K());
        configured.C(template.I());
        configured.f(template.H());
      }
    } catch (Exception exception1) {
      exception1.printStackTrace();
      running = false;
      session.onTransferFailed();
      TransferContext.getBrowser(tc).getQueuePanel().connectionFailed();
      JOptionPane.showMessageDialog(TransferContext.getBrowser(tc).getDialogParent(),
          TransferContext.getBrowser(tc).getMessage(strings[2]), TransferContext.getBrowser(tc).getMessage(strings[4]), 2);
    }
  }

  private synchronized void setReady(final boolean flag) {
    ready = flag;
  }

  public boolean isReady() {
    return ready;
  }

  public synchronized void enqueue(final TransferTask transfertask) {
    final String s = transfertask.getInfo().getFile().getAbsolutePath();
    if (done.contains(s))
      return;
    done.add(s);
    if (currentFile.getFile().isDirectory()) {
      transfer.c(s);
      return;
    }
    if (!currentFile.getFile().isFile())
      return;
    if (s.equals(currentFile.getFile().getAbsolutePath())) {
      transfer.v();
    }
  }

  public synchronized void startTransfer() {
    if (currentFile.getFile().isDirectory()) {
      transfer.d();
    } else {
      transfer.v();
    }
    for (int i = 0; i < files.size(); i++) {
      String s = ((File) files.get(i)).getAbsolutePath();
      if (!done.contains(s)) {
        done.add(s);
      }
    }
  }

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

  public com.elrorio.filetransfer.s getTransfer() {
    return transfer;
  }

  public TextAreaPrintStream getListener() {
    return listener;
  }

  public void createListener() {
    listener = new FilePrintStream();
    transfer.a(listener);
  }

  public FtpBrowser getConfig() {
    return TransferContext.getBrowser(session);
  }

  @Override
  public void run() {
    for (int i = 0; i < files.size(); i++) {
      boolean flag = false;
      final File file = (File) files.get(i);
      currentFile.setFile(file);
      uploaded = new Vector<>();
      if (done.contains(file.getAbsolutePath()))
        continue;
      transfer.y();
      if (!needsTransfer())
        continue;
      TransferContext.getBrowser(session).getQueuePanel().transferStarted();
      try {
        if (TransferContext.getTransferSize(session) > 0L && !file.isDirectory()) {
          String s = file.getName();
          if (TransferContext.getBrowser(session).isSuffixEnabled()
              && TransferContext.getBrowser(session).getTargetName() != null
              && TransferContext.getBrowser(session).getTargetName().length() > 0) {
            final String s2 = TransferContext.getBrowser(parent).getTargetName();
            if (s2.startsWith("")) {
              s = file.getName() + s2;
            } else {
              s = file.getName() + "" + s2;
            }
          }
          transfer.a(file, s, TransferContext.getTransferSize(session));
        } else if (file.isDirectory()) {
          if (TransferContext.getBrowser(session).isDirectoryMode()) {
            count = session.getThreadCount();
            if (count > 1) {
              session.prepareThreads(count);
              transfer.a(file, TransferContext.getBrowser(session).getUploadOption(), TransferContext.getBrowser(session).getUploadMode(),
                  TransferContext.getBrowser(session).getTargetName(), count);
              session.updateThreadCount(count);
            } else {
              transfer.a(file, TransferContext.getBrowser(session).getUploadOption(), TransferContext.getBrowser(session).getUploadMode(),
                  TransferContext.getBrowser(session).getTargetName());
            }
          } else {
            TransferContext.processDirectory(parent, file);
          }
        } else if (com.elrorio.c.fc.a(TransferContext.getBrowser(session).getTargetName()) && file.isFile()) {
          transfer.a(TransferContext.getBrowser(session).getTargetName(), file);
        } else if (file.isFile()) {
          transfer.b(file);
          if (TransferContext.isDeleteAfterUpload(session)) {
            file.delete();
          }
        }
        CacheCleaner.clean(TransferContext.getBrowser(parent));
      } catch (com.elrorio.filetransfer.e exception) {
        session.onTransferFailed();
        exception.printStackTrace();
        flag = true;
        MessageDialogs.showTransferError(TransferContext.getBrowser(parent));
      } catch (com.elrorio.filetransfer.d exception1) {
        session.onTransferFailed();
        exception1.printStackTrace();
        flag = true;
      } catch (Exception exception2) {
        session.onTransferFailed();
        flag = true;
        exception2.printStackTrace();
      }
      if (!transfer.w()) {
        if (flag) {
          TransferContext.getBrowser(session).getQueuePanel().transferFinished(currentFile, flag);
        }
      }
    }
    try {
      transfer.c();
    } catch (Exception exception3) {
      exception3.printStackTrace();
    } finally {
      running = false;
      setReady(false);
      session.updateThreadCount(1);
      TransferContext.getBrowser(session).getQueuePanel().allTransfersFinished();
      done.clear();
      uploaded.clear();
      getListener().close();
    }
  }

  private String toRelativePath(final String s) {
    String s1 = s.replace(TransferContext.getBrowser(parent).getLocalDirectory(), "");
    s1 = s1.substring(1);
    return TransferContext.getBrowser(session).getRemoteDirectory() + s1.substring(0, s1.lastIndexOf(File.separator)).replace(File.separator, "");
  }

  public synchronized void progress(final FileTransferProgressEvent filetransferprogressevent) {
    if (currentFile.getFile().isFile()) {
      TransferContext.getBrowser(session).getQueuePanel().updateProgress(filetransferprogressevent, currentFile.getFile(),
          TransferContext.getTransferSize(session), 1);
      return;
    }
    if (!currentFile.getFile().isDirectory())
      return;
    final File file = new File(filetransferprogressevent.getLocalFilePath());
    final DownloadInfo downloadinfo = new DownloadInfo();
    downloadinfo.setFile(file);
    downloadinfo.setPath(toRelativePath(filetransferprogressevent.getLocalFilePath()));
    if (!uploaded.contains(filetransferprogressevent.getLocalFilePath())) {
      final TransferTask transfertask = new TransferTask(downloadinfo, this, true);
      TransferContext.getBrowser(session).getQueuePanel().addFile(file);
      TransferContext.getBrowser(session).getQueuePanel().addTask(transfertask);
      uploaded.add(filetransferprogressevent.getLocalFilePath());
    }
    TransferContext.getBrowser(session).getQueuePanel().updateProgress(filetransferprogressevent, file,
        TransferContext.getTransferSize(session), 1);
  }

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

  private static final String[] strings = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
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
