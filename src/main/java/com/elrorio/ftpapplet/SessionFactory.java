/*
 * Contract for building a FileTransferSession from a site profile, failing with AppletException.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferSession;

 public interface SessionFactory {


  public FileTransferSession createSession(SiteProfileNode siteProfile) throws AppletException;

}
