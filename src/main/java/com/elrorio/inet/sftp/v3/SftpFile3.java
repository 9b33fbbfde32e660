/*
 * Adds symbolic-link operations to files of version 3 clients. getLinkTarget asks the owning
 * SftpClient3 for the link's target path and wraps the answer with client.getFile. createNewLink
 * creates a symlink at this file's path that points at the given target.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.SftpFile2;
import com.elrorio.util.Checks;

public class SftpFile3 extends SftpFile2 {
   public SftpFile3(String path, SftpClient3 client) {
      super(path, client);
   }

   public SftpFile3(SftpFile3 parent, String name, SftpClient3 client) {
      super(parent, name, client);
   }

   protected SftpFile3(SftpFile3 parent, String name, SftpFileAttributes attributes, SftpClient3 client) {
      super(parent, name, attributes, client);
   }

   @Override
   public RemoteFile getLinkTarget() throws SftpException {
      // The client must be an SftpClient3 for this cast. The target path goes to the one-argument
      // getFile, so it is not resolved against this file's parent.
      return this.client.getFile(((SftpClient3) this.client).readLink(this.path));
   }

   /**
    * If this path already exists, nothing is sent. Otherwise symlink receives this path as the
    * link and target as what it points to, and initAbsolutePath runs afterwards.
    */
   public void createNewLink(String target) throws SftpException {
      Checks.check((Object) target);
      SftpFile3 file = this;
      if (!SftpClient3.toggled2) {
         if (this.exists()) {
            return;
         }

         ((SftpClient3) this.client).symlink(this.path, target);
         file = this;
      }

      file.initAbsolutePath();
   }
}
